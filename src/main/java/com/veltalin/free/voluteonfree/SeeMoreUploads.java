/*
 * Holder for a "see more" card that points to a playlist: its title, an int for its image and the
 * playlist id, all set once in the constructor.
 */
package com.veltalin.free.voluteonfree;

public class SeeMoreUploads {
    private String title;
    private int image;
    private String playlistId;

    public SeeMoreUploads(String title, int image, String playlistId) {
        this.title = title;
        this.image = image;
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getPlaylistId() {
        return playlistId;
    }
}
