package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts VerticalGridFragmentVideos: all of a channel's uploads, or one playlist's videos.
 */
public class VerticalGridUploadsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new VerticalGridFragmentVideos()).commit();
        }
    }
}
