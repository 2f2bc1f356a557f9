/*
 * Shows a details screen that loads the logo URL from the launching intent into its image view
 * with Glide. onStart and onStop forward to Countly, so the analytics session follows the
 * activity's visibility.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ly.count.android.sdk.Countly;

public class QueryDetailsActivity extends Activity {

    public static final String VIDEO = "video";
    public static final String SHARED_ELEMENT_NAME = "hero";
    private String logo_url;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_details);
        logo_url = getIntent().getStringExtra(Globals.LOGO_URL);
        imageView = (ImageView) findViewById(R.id.imageView);
        Glide.with(this).load(logo_url).into(imageView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the Countly onStop call below, which runs before super.onStop as
        // the mirror of this order.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

}
