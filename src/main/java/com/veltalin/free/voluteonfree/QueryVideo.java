/*
 * Paged query result holding the next-page token, the page info and the item array, exposed only
 * through getters and never set by this class's own code.
 */
package com.veltalin.free.voluteonfree;

import com.veltalin.free.voluteonfree.model.PlaylistPageInfo;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;

public class QueryVideo {
    private String nextPageToken;
    private PlaylistPageInfo pageInfo;
    private QueryVideoItem[] items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public PlaylistPageInfo getPageInfo() {
        return pageInfo;
    }

    public QueryVideoItem[] getItems() {
        return items;
    }
}
