/*
 * Holds one entry of a paged video list: an ID object (also a public field) and a snippet, each
 * with a getter and setter.
 */
package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

public class AllVideosItem implements Serializable {
    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public ID id;

    public PlaylistVideoSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(PlaylistVideoSnippet snippet) {
        this.snippet = snippet;
    }

    private PlaylistVideoSnippet snippet;
}
