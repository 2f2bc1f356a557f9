package com.veltalin.free.voluteonfree;

/**
 * Immutable data for the "see more" card of a channel's uploads. image holds a resource id.
 */
public class SeeMoreAllVideos {
    private String title;
    private int image;
    private String channelId;

    public SeeMoreAllVideos(String title, int image, String channelId) {
        this.title = title;
        this.image = image;
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getChannelId() {
        return channelId;
    }
}
