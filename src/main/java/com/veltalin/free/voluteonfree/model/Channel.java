/*
 * Holds an array of ChannelItems. getItems returns that same array, not a copy.
 */
package com.veltalin.free.voluteonfree.model;

public class Channel {

    private ChannelItems[] items;

    public ChannelItems[] getItems() {
        return items;
    }
}
