/*
 * Launch screen that stores the device's Android ID in a static field, starts Countly and the ad
 * SDK, and opens the channel grid when its button is clicked. The ad listener registered here
 * serves all placements. A loaded ad is shown at once. When an ad fails or closes for certain
 * placements, the listener starts playback for the video held in static fields of the detail
 * fragments, so those fields must be set before the ad is requested. Countly learns of start and
 * stop through onStart and onStop.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valvozo.android.ColorTvAdListener;
import com.valvozo.android.ColorTvError;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.OnCurrencyEarnedListener;
import com.valvozo.android.Placements;
import com.google.android.youtube.player.YouTubeIntents;

import ly.count.android.sdk.Countly;

public class StartActivity extends Activity {
    private Button btnChannels;
    /**
     * Static so other classes can read it without a reference; null until the first onCreate runs.
     */
    public static String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Log.d("StartActivity", "ON CREATE");
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        btnChannels = (Button) findViewById(R.id.btnChannels);
        btnChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChannels.requestFocus();
                Intent i = new Intent(StartActivity.this, VerticalGridActivity.class);
                startActivity(i);
                // finish removes the start screen, so pressing back in the grid does not return
                // here.
                finish();
            }
        });

        // Countly is initialised in onCreate so it is ready before onStart reports the session
        // start.
        initCountly();

        // function to set debug colortv
        ColorTvSdk.setDebugMode(true);

        //  function to initialize the config
        ColorTvSdk.init(this, Globals.COLORTVKEY);

        //Optional receipt of rewarded currency
        ColorTvSdk.addOnCurrencyEarnedListener(new OnCurrencyEarnedListener() {
            @Override
            public void onCurrencyEarned(String placement, int currencyAmount, String currencyType) {
                Log.d("ColorTvSdk", "Received " + currencyAmount + " x " + currencyType );
            }
        });

        //  function to load the generic AdListener for all placements
        ColorTvSdk.registerAdListener(loadAdListener);

        //  function to take part in the SDK life cycle
        ColorTvSdk.onCreate();
    }

    void complain(String message) {
        Toast.makeText(this,"Error",Toast.LENGTH_LONG).show();
        Log.e("GifHeaderParser", "**** TrivialDrive Error: " + message);
    }

    /**
     * Initialised as a field, so it exists before onCreate passes it to registerAdListener.
     */
    private ColorTvAdListener loadAdListener = new ColorTvAdListener() {
        @Override
        public void onAdLoaded(String placement) {
            //   function to show ad to placement
            ColorTvSdk.showAd(placement);
            // Only a loaded VIDEO_END ad raises Globals.SHOWDIALOG; other placements are shown
            // without setting any flag.
            if (placement.equals(Placements.VIDEO_END)) {
                Log.d("VideoTag", "PLACEMENT:"+placement);
                Globals.SHOWDIALOG = true;
            }
        }

        @Override
        public void onAdError(String placement, ColorTvError colorTvError) {
            Log.e(StartActivity.class.getSimpleName(),
                    "Error while fetching ad for placement " + placement + " - "
                            + colorTvError.getErrorCode().name() + ": "
                            + colorTvError.getErrorMessage());
            Log.d("VideoTag", "PLACEMENT:"+placement);
            if (placement.equals(Placements.VIDEO_START)) {
                Globals.PLAYVIDEO = true;
                Globals.ANUNCIO = true;
                // Start YouTube Player
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(VideoDetailsFragment.ctx, VideoDetailsFragment.videoItem.getVideoId(), true, true);
                startActivity(intent);
            }
            else if (placement.equals(Placements.STAGE_OPEN)){
                // An empty URL shows a toast instead of opening the player.
                if (PremiumDetailsFragment.mSelectedVideo.getUrl_video().isEmpty()) {
                    Toast.makeText(StartActivity.this.getApplication(), "Falta la URL del video", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(PremiumDetailsFragment.ctx, ReproductorActivity.class);
                    intent.putExtra("shouldStart", true);
                    startActivity(intent);
                }
            }
            if (placement.equals(Placements.STORE_OPEN)) {
                QueryVideoDetailsFragment.playVideo = true;
                Globals.PLAYVIDEO = true;
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(QueryVideoDetailsFragment.ctx, QueryVideoDetailsFragment.mSelectedVideo.getId().getVideoId(), true, true);
                startActivity(intent);
            }
        }

        @Override
        public void onAdExpired(String placement) {
            Log.d(StartActivity.class.getSimpleName(), "Ad has expired for placement: " + placement);
            Log.d("VideoTag", "PLACEMENT:"+placement);
        }

        @Override
        public void onAdClosed(String placement, boolean watched) {
            Log.d(StartActivity.class.getSimpleName(), "Ad has closed for placement: " + placement + " and watched: "
                    + watched);
            if (placement.equals(Placements.VIDEO_START)) {
                Globals.PLAYVIDEO = true;
                // Start YouTube Player
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(VideoDetailsFragment.ctx, VideoDetailsFragment.videoItem.getVideoId(), true, true);
                startActivity(intent);
            }
            else if (placement.equals(Placements.STAGE_OPEN)){
                if (PremiumDetailsFragment.mSelectedVideo.getUrl_video().isEmpty()) {
                    Toast.makeText(StartActivity.this.getApplication(), "Falta la URL del video", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(PremiumDetailsFragment.ctx, ReproductorActivity.class);
                    intent.putExtra("shouldStart", true);
                    startActivity(intent);
                }
            }
            if (placement.equals(Placements.STORE_OPEN)) {
                QueryVideoDetailsFragment.playVideo = true;
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(QueryVideoDetailsFragment.ctx, QueryVideoDetailsFragment.mSelectedVideo.getId().getVideoId(), true, true);
                startActivity(intent);
            }
        }
    };

    private void initCountly() {
        // Server URL and app key both come from Globals.
        Countly.sharedInstance().init(this, Globals.COUNTLYURL, Globals.COUNTLYKEY);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }
}
