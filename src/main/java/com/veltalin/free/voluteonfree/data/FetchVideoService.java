/*
 * Handles each incoming intent on the IntentService worker thread by creating a VideoDbBuilder for
 * the application context.
 */
package com.veltalin.free.voluteonfree.data;

import android.app.IntentService;
import android.content.Intent;

public class FetchVideoService extends IntentService {
    private static final String TAG = "FetchVideoService";

    public FetchVideoService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        VideoDbBuilder builder = new VideoDbBuilder(getApplicationContext());
    }
}
