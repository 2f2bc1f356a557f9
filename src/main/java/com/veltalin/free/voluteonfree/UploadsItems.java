/*
 * Package-private holder exposing one ContentDetails value through a getter, without a setter.
 */
package com.veltalin.free.voluteonfree;

class UploadsItems {
    private ContentDetails contentDetails;

    public ContentDetails getContentDetails() {
        return contentDetails;
    }
}
