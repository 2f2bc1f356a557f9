package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

/**
 * The video id of a YouTube search result or playlist item ({"videoId": ...}).
 */
public class ID implements Serializable {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
