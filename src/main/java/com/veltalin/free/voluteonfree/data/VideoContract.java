/*
 * Builds content URIs for video rows. The base URI ends in the path segment video, and a single
 * row appends its numeric id.
 */
package com.veltalin.free.voluteonfree.data;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The URIs of VideoProvider, under the authority its UriMatcher names.
 */
public final class VideoContract {

    public static final String CONTENT_AUTHORITY = "com.example.android.tvleanback";

    public static final class VideoEntry {
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + CONTENT_AUTHORITY).buildUpon().appendPath("video").build();

        /**
         * Example: id 42 gives the base URI followed by /42.
         */
        public static Uri buildVideoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
