/*
 * Holds a single string id, readable through getId and with no setter.
 */
package com.veltalin.free.voluteonfree.model;

public class ChannelItems {
    private String id;

    public String getId() {
        return id;
    }
}
