/*
 * Describes one playlist by its string id, a snippet and content details, all read-only.
 * getContentDetails().getItemCount() gives its item count.
 */
package com.veltalin.free.voluteonfree.model;

public class PlaylistItem {


    private String id;

    public String getId() {
        return id;
    }

    public PlaylistSnippet getSnippet() {
        return snippet;
    }

    public PlaylistContentDetails getContentDetails() {
        return contentDetails;
    }

    private PlaylistSnippet snippet;


    private PlaylistContentDetails contentDetails;
}
