/*
 * Exposes an array of UploadsItems through a getter; it has no setter.
 */
package com.veltalin.free.voluteonfree;

public class Uploads {
    private UploadsItems[] items;

    public UploadsItems[] getItems() {
        return items;
    }
}
