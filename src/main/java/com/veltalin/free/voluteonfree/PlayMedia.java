/*
 * Inflates the activity_play_media layout and adds no behaviour of its own.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;

public class PlayMedia extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_media);
    }
}
