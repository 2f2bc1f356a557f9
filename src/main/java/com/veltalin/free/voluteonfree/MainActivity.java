/*
 * Starts the app on a channel. The channel id comes from the "canalId" intent extra, falling back
 * to the channel.json asset. A nonzero id, or a zero id while the app's own leanback launcher
 * entry is present, triggers analytics and ad SDK setup plus an asynchronous channel fetch that
 * replaces the logo. The ad listener turns ad outcomes into playback by reading the selected video
 * from static fields of three detail fragments, so those fields must be filled before an ad is
 * requested for their placement. Countly is told of each start and stop, and a back press may
 * first request an app-close ad.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvozo.android.ColorTvAdListener;
import com.valvozo.android.ColorTvError;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.OnCurrencyEarnedListener;
import com.valvozo.android.Placements;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ly.count.android.sdk.Countly;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private static final String TAGVIDEO = "VideoTag";
    private ImageView logo;
    /**
     * Holds the "logo" intent extra first; the channel fetch overwrites it with the channel's own
     * logo once that fetch succeeds.
     */
    private String logo_url;
    /**
     * Zero means no channel id was found; setup and the channel fetch are then skipped unless the
     * launcher check below applies.
     */
    private int canalId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logo_url = getIntent().getStringExtra("logo");
        logo = (ImageView) findViewById(R.id.imageView);
        try {
            JSONObject jobj = new JSONObject(loadJSONFromAsset());
            // The default argument is evaluated first, so channel.json must contain an int
            // "canalId" even when the intent supplies one; otherwise JSONException jumps to the
            // catch and canalId stays 0.
            canalId = getIntent().getIntExtra("canalId", jobj.getInt("canalId"));
            if (canalId!=0){
                initApp();
                loadChannel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As the launcher, the app is set up here too, unless the block above already did it.
        if (canalId == 0 && isLauncher()) {
            Log.d("MAINACTIVITY", "IS LAUNCHER");
            initApp();
            try {
                // Repeats the lookup above with the same inputs; loadChannel here has no nonzero
                // check, so a still-zero id is requested as API_CONTENT followed by "0".
                JSONObject jobj = new JSONObject(loadJSONFromAsset());
                canalId = getIntent().getIntExtra("canalId", jobj.getInt("canalId"));
                loadChannel();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("MAINACTIVITY", "LOGO:" + logo_url);
        // Shows the intent's logo right away; the channel fetch started above loads its own logo
        // into the same view when it completes.
        Ion.with(this)
                .load(logo_url)
                .intoImageView(logo);
    }

    /**
     * Returns the whole channel.json asset as a UTF-8 string, or null if it can't be opened or
     * read; callers pass the result straight to JSONObject.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("channel.json");

            // The buffer is sized from available() and filled by one read call, so the string
            // holds exactly what that single read returned.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Each loaded ad is shown at once; on error or close, the start placements go straight to
     * playback, so a failed ad does not stop the user reaching the video.
     */
    private ColorTvAdListener loadAdListener = new ColorTvAdListener() {
        @Override public void onAdLoaded(String placement) {

            Log.d(TAGVIDEO, "PLACEMENT:"+placement);
            ColorTvSdk.showAd(placement);
           // VIDEO_END only raises Globals.SHOWDIALOG; this listener starts no playback for it.
           if(placement.equals(Placements.VIDEO_END)){
               Globals.SHOWDIALOG = true;
           }
        }

        // Runs the same placement routing as onAdClosed, so the content opens whether the ad fails
        // or ends.
        @Override public void onAdError(String placement, ColorTvError colorTvError) {
            Log.e(StartActivity.class.getSimpleName(),
                    "Error while fetching ad for placement " + placement + " - " + colorTvError
                            .getErrorCode().name() + ": " + colorTvError.getErrorMessage());
            Log.d(TAGVIDEO, "PLACEMENT:" + placement);
            if(placement.equals(Placements.VIDEO_END)){
                Globals.SHOWDIALOG = true;
            }

            // Dereferences the static ctx and videoItem of VideoDetailsFragment. These must
            // be set before this placement's ad was requested, or this throws
            // NullPointerException. The two true flags are fullscreen and finish-on-end.
            if (placement.equals(Placements.VIDEO_START)) {
                Log.d(TAGVIDEO, "Globals.PLAYVIDEO = true");
                Globals.PLAYVIDEO = true;
                Intent lVideoIntent = YouTubeIntents.createPlayVideoIntentWithOptions(VideoDetailsFragment.ctx, VideoDetailsFragment.videoItem.getVideoId(), true, true);
                startActivity(lVideoIntent);
            } else if(placement.equals(Placements.STAGE_OPEN)){
                Log.d(TAGVIDEO, "Globals.PLAYVIDEO = true");
                // Needs PremiumDetailsFragment.mSelectedVideo and its ctx to be set; an empty
                // video URL shows a short toast instead of opening ReproductorActivity with
                // "shouldStart" set to true.
                if (PremiumDetailsFragment.mSelectedVideo.getUrl_video().isEmpty()) {
                    Toast.makeText(getApplication(), "Falta la URL del video", Toast.LENGTH_SHORT).show();
                }else{
                    Intent lVideoIntent = new Intent(PremiumDetailsFragment.ctx, ReproductorActivity.class);
                    lVideoIntent.putExtra("shouldStart",true);
                    startActivity(lVideoIntent);
                }

            }
            // Needs QueryVideoDetailsFragment.ctx and mSelectedVideo to be set; it raises that
            // fragment's playVideo flag and opens the video's id in the YouTube player with the
            // same two options as above.
            if(placement.equals(Placements.STORE_OPEN)){
                QueryVideoDetailsFragment.playVideo = true;
                Intent lVideoIntent = YouTubeIntents.createPlayVideoIntentWithOptions(QueryVideoDetailsFragment.ctx, QueryVideoDetailsFragment.mSelectedVideo.getId().getVideoId(), true, true);
                startActivity(lVideoIntent);
            }
        }

        // Expiry is only logged; nothing reloads the ad, so the playback routing for that
        // placement does not run.
        @Override public void onAdExpired(String placement) {
            Log.d(StartActivity.class.getSimpleName(), "Ad has expired for placement: " + placement);

        }

        // The watched flag is only logged; the routing below runs whether or not the user watched
        // the ad to the end.
        @Override public void onAdClosed(String placement, boolean watched) {
            Log.d(StartActivity.class.getSimpleName(),
                    "Ad has closed for placement: " + placement + " and watched: " + watched);
             Log.d(TAGVIDEO, "PLACEMENT:"+placement);
            if(placement.equals(Placements.VIDEO_END)){
                Globals.SHOWDIALOG = true;
            }
            if (placement.equals(Placements.VIDEO_START)) {
                Log.d(TAGVIDEO, "Globals.PLAYVIDEO = true");
                Globals.PLAYVIDEO = true;
                Intent lVideoIntent = YouTubeIntents.createPlayVideoIntentWithOptions(VideoDetailsFragment.ctx, VideoDetailsFragment.videoItem.getVideoId(), true, true);
                startActivity(lVideoIntent);
            } else if(placement.equals(Placements.STAGE_OPEN)){
                Log.d(TAGVIDEO, "Globals.PLAYVIDEO = true");
                if (PremiumDetailsFragment.mSelectedVideo.getUrl_video().isEmpty()) {
                    Toast.makeText(getApplication(), "Falta la URL del video", Toast.LENGTH_SHORT).show();
                }else{
                    Intent lVideoIntent = new Intent(PremiumDetailsFragment.ctx, ReproductorActivity.class);
                    lVideoIntent.putExtra("shouldStart",true);
                    startActivity(lVideoIntent);
                }

            }
            if (placement.equals(Placements.STORE_OPEN)) {
                QueryVideoDetailsFragment.playVideo = true;
                Intent lVideoIntent = YouTubeIntents.createPlayVideoIntentWithOptions(QueryVideoDetailsFragment.ctx, QueryVideoDetailsFragment.mSelectedVideo.getId().getVideoId(), true, true);
                startActivity(lVideoIntent);
            }
        }
    };

    /**
     * Fetches the channel asynchronously from Globals.API_CONTENT with the id appended, so id 12
     * gives API_CONTENT + "12", and Gson maps the reply onto Canal.
     */
    private void loadChannel() {
        Log.d("MAINACTIVITY", "LOAD CHANNEL");
        Log.d("MAINACTIVITY", "LOAD URL: "+Globals.API_CONTENT+canalId);
        Ion.with(this)
                .load(Globals.API_CONTENT+canalId)
                .as(new TypeToken<Canal>(){})
                .setCallback(new FutureCallback<Canal>() {
                    @Override
                    public void onCompleted(Exception e, Canal canal) {
                        // On a failed request or an empty body, the logo from the intent stays in
                        // place.
                        if (e != null || canal == null) {
                            return;
                        }
                        Log.d("MAINACTIVITY", "ON COMPLETED LOAD CHANNEL LOGO:"+canal.getLogo_easy());
                        // The channel's logo_easy image replaces the intent logo, both in the
                        // field and in the same ImageView.
                        logo_url = canal.getLogo_easy();
                        Ion.with(getApplication())
                                .load(logo_url)
                                .intoImageView(logo);
                    }
                });
    }

    /**
     * True when some leanback launcher activity's package name contains Globals.APPNAME and its
     * class name contains "Main"; these are substring tests, so any such match counts.
     */
    private boolean isLauncher() {
        boolean isLauncher = false;
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        // Sorting by display name only fixes the order in which matches are checked; the result is
        // the same either way.
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));

        for (ResolveInfo info : appList) {
            if (info.activityInfo.packageName.contains(Globals.APPNAME) && info.activityInfo.name.contains("Main")) {
                isLauncher = true;
                break;
            }
        }
        return isLauncher;
    }

    /**
     * Runs at most once per onCreate, because its two callers need canalId nonzero and zero
     * respectively and canalId doesn't change between them. Countly starts first. ColorTV is then
     * initialized with its key and given a listener that only logs earned currency, plus the ad
     * listener; its onCreate is called last, after registration.
     */
    private void initApp() {
        //Att Countly
        initCountly();
        // Att ColorTV
        ColorTvSdk.setDebugMode(true);
        ColorTvSdk.init(this, Globals.COLORTVKEY);
        ColorTvSdk.addOnCurrencyEarnedListener(new OnCurrencyEarnedListener() {
            @Override public void onCurrencyEarned(String placement, int currencyAmount,
                                                   String currencyType) {
                Log.d("ColorTvSdk",
                        "Received " + currencyAmount + " x " + currencyType);
            }
        });
        ColorTvSdk.registerAdListener(loadAdListener);
        ColorTvSdk.onCreate();
    }

    private void initCountly() {
        Countly.sharedInstance().init(this, Globals.COUNTLYURL, Globals.COUNTLYKEY);
    }

    @Override
    public boolean onSearchRequested() {
        // Routes the search key to SearchActivity; returning true marks the request as handled.
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly.onStart here and onStop below bracket the time this activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        // Countly is stopped before super.onStop runs.
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // nextFloat gives a value in [0, 1), so the close ad is requested with about finApp's
        // probability. For example, finApp 0.25 loads it on roughly one back press in four, and 1
        // or more loads it on every press. The activity closes in either case, and a loaded ad is
        // shown through onAdLoaded.
        Random r = new Random();
        float nRandom = r.nextFloat();
        if (nRandom <= MainFragment.finApp) {
           ColorTvSdk.loadAd(Placements.APP_CLOSE);
        }
        super.onBackPressed();
    }
}
