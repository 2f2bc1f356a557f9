package com.veltalin.free.voluteonfree;

import com.veltalin.free.voluteonfree.model.QueryVideoItem;

/**
 * Getters only; nothing in this class assigns nextPageToken, pageInfo or items, so each may be
 * null.
 */
public class QueryVideo {
    private String nextPageToken;
    private QueryVideoPageInfo pageInfo;
    private QueryVideoItem[] items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public QueryVideoPageInfo getPageInfo() {
        return pageInfo;
    }

    public QueryVideoItem[] getItems() {
        return items;
    }
}
