/*
 * Holds one search result as an ID object and a snippet, both private with a getter and setter.
 * Java serialization of it also needs both field types to be Serializable.
 */
package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

public class QueryVideoItem implements Serializable {
    public void setSnippet(PlaylistVideoSnippet snippet) {
        this.snippet = snippet;
    }



    private PlaylistVideoSnippet snippet;

    public PlaylistVideoSnippet getSnippet() {
        return snippet;
    }

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    private ID id;


}
