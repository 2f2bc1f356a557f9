package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

/**
 * One item of a YouTube playlist: its own id (not the video's) and its snippet.
 */
public class PlaylistVideoItem implements Serializable {
    private String id;
    private PlaylistVideoSnippet snippet;

    public String getId() {
        return id;
    }

    public PlaylistVideoSnippet getSnippet() {
        return snippet;
    }
}
