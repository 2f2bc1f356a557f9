/*
 * Pairs a playlist id with its title; both are set only in the constructor and then read through
 * getters.
 */
package com.veltalin.free.voluteonfree;

public class PlaylistView {

    private String playlistId;

    private String title;

    public PlaylistView(String playlistId, String title) {
        this.playlistId = playlistId;
        this.title = title;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getTitle() {
        return title;
    }
}
