/*
 * Displays one image, loaded by Glide from the URL in the Globals.LOGO_URL intent extra, and
 * reports the activity's start and stop to Countly.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ly.count.android.sdk.Countly;

public class MovieDetailsActivity extends Activity {
    private String logo_url;
    private ImageView imageView;

    public static final String SHARED_ELEMENT_NAME = "hero";

    public static final String MOVIE = "Movie";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        logo_url = getIntent().getStringExtra(Globals.LOGO_URL);
        imageView = (ImageView) findViewById(R.id.imageView);
        // Glide.with(this) ties the request to this activity's lifecycle, so loading stops when
        // the activity is destroyed.
        Glide.with(this).load(logo_url).into(imageView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        // Countly is stopped before super.onStop, mirroring the order in onStart.
        Countly.sharedInstance().onStop();
        super.onStop();
    }
}
