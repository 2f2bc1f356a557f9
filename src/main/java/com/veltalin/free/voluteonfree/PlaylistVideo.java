/*
 * Holder for one page of playlist videos with a next-page token, page info and a list of items;
 * unlike Playlist, it has setters and keeps its items in a List.
 */
package com.veltalin.free.voluteonfree;

import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;

import java.util.List;

public class PlaylistVideo {
    private String nextPageToken;
    private PlaylistVideoPageInfo pageInfo;
    private List<PlaylistVideoItem> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public PlaylistVideoPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PlaylistVideoPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up here.
     */
    public List<PlaylistVideoItem> getItems() {
        return items;
    }

    public void setItems(List<PlaylistVideoItem> items) {
        this.items = items;
    }
}
