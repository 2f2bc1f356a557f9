/*
 * Package-private holder for a page's total result count, read only through its getter.
 */
package com.veltalin.free.voluteonfree;

class PlaylistVideoPageInfo {
    private int totalResults;

    public int getTotalResults() {
        return totalResults;
    }

}
