package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veltalin.free.voluteonfree.util.getAccountData;

/**
 * Hosts VerticalGridFragment, the channel grid, under the "channels" label that the grid slides out
 * and in.
 */
public class VerticalGridActivity extends Activity {
    public static View tvChannels;
    public static String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_grid);
        tvChannels = findViewById(R.id.tvChannels);
        email = new getAccountData().getEmailAddress(this);
    }
}
