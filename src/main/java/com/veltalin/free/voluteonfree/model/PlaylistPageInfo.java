/*
 * Holds a single int total result count, exposed read-only through its getter.
 */
package com.veltalin.free.voluteonfree.model;

public class PlaylistPageInfo {
    private int totalResults;

    public int getTotalResults() {
        return totalResults;
    }
}
