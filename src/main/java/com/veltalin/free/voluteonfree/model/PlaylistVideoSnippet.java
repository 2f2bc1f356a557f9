package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

/**
 * The snippet of a YouTube playlist item or search result: title, description, thumbnails and, for a
 * playlist item, the id of the video it holds.
 */
public class PlaylistVideoSnippet implements Serializable {
    private String title;
    private String description;
    private Thumbnail thumbnails;
    private ID resourceId;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Thumbnail getThumbnails() {
        return thumbnails;
    }

    public ID getResourceId() {
        return resourceId;
    }
}
