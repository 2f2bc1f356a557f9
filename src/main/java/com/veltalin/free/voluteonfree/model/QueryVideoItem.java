package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

/**
 * Serializable, so a non-null snippet or id must be of a Serializable type as well, or writing it
 * throws.
 */
public class QueryVideoItem implements Serializable {
    public void setSnippet(QueryVideoSnippet snippet) {
        this.snippet = snippet;
    }



    private QueryVideoSnippet snippet;

    public QueryVideoSnippet getSnippet() {
        return snippet;
    }

    public QueryVideoId getId() {
        return id;
    }

    public void setId(QueryVideoId id) {
        this.id = id;
    }

    private QueryVideoId id;


}
