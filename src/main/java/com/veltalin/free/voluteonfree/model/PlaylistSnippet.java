/*
 * Holds a playlist title and its Thumbnail set. Because thumbnails is public, it can also be
 * assigned directly.
 */
package com.veltalin.free.voluteonfree.model;

public class PlaylistSnippet {
    private String title;

    public Thumbnail thumbnails;

    public String getTitle() {
        return title;
    }

    public Thumbnail getThumbnails() {
        return thumbnails;
    }
}
