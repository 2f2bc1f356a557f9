/*
 * Holds one page of a video list: a nextPageToken string, page info and a list of AllVideosItem
 * entries, each with a getter and setter. getItems returns the stored list itself, so changes made
 * through it show in this object.
 */
package com.veltalin.free.voluteonfree.model;

import java.util.List;

public class PlayListAllVideos{
    private String nextPageToken;
    private PlaylistPageInfo pageInfo;
    private List<AllVideosItem> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public PlaylistPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PlaylistPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<AllVideosItem> getItems() {
        return items;
    }

    public void setItems(List<AllVideosItem> items) {
        this.items = items;
    }

}
