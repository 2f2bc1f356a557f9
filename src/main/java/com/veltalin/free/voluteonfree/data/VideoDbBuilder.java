package com.veltalin.free.voluteonfree.data;

import android.content.Context;

/**
 * Builds the video database's content for FetchVideoService, in the given context.
 */
public class VideoDbBuilder {
    private final Context mContext;

    public VideoDbBuilder(Context context) {
        mContext = context;
    }
}
