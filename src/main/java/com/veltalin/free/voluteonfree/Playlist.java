/*
 * Read-only holder for one page of playlist results: a next-page token, the page info and the
 * items as an array, exposed only through getters.
 */
package com.veltalin.free.voluteonfree;

import com.veltalin.free.voluteonfree.model.PlaylistItem;
import com.veltalin.free.voluteonfree.model.PlaylistPageInfo;

public class Playlist {
    private String nextPageToken;
    private PlaylistPageInfo pageInfo;
    private PlaylistItem[] items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public PlaylistPageInfo getPageInfo() {
        return pageInfo;
    }

    public PlaylistItem[] getItems() {
        return items;
    }

}
