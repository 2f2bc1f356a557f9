package com.veltalin.free.voluteonfree;

/**
 * Read-only result count. It stays 0 unless reflection-based parsing fills it.
 */
class UploadsPageInfo {
    private int totalResults;

    public int getTotalResults() {
        return totalResults;
    }
}
