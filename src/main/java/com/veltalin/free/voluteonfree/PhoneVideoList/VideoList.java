/*
 * Shows one channel's videos as stacked horizontal rows, and plays, sells and runs ads around
 * them. onCreate takes the channel, its premium rows and its categories from the intent.
 * loadUploadVideos then fetches the channel's uploads from the YouTube Data API and hands off to
 * loadRows, which starts one loadVideosPlayList call for each playlist that has videos. New rows
 * collect in lista and reach the RowsRecyclerAdapter through updateRecyclers once contPlayList
 * equals the playlist total the API reported. A category chain (showVideos dispatching to
 * loadVideos, loadQueryVideos or showPremiumCategory) walks categoriesList one entry at a time
 * through the shared cont and totalCat counters. A click opens the YouTube app, opens
 * ReproductorActivity for a bought premium item, or starts a Play Billing purchase that is
 * reported to the app's server, with ColorTvSdk ads drawn against server-supplied probabilities.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valvozo.android.ColorTvAdListener;
import com.valvozo.android.ColorTvError;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.OnCurrencyEarnedListener;
import com.valvozo.android.Placements;
import com.evbetra.earl.EarlParser;
import com.evbetra.earl.Feed;
import com.evbetra.earl.Item;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.veltalin.free.voluteonfree.Advertising;
import com.veltalin.free.voluteonfree.Canal;
import com.veltalin.free.voluteonfree.Categories;
import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.Playlist;
import com.veltalin.free.voluteonfree.PlaylistVideo;
import com.veltalin.free.voluteonfree.Premium;
import com.veltalin.free.voluteonfree.QueryVideo;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.ReproductorActivity;
import com.veltalin.free.voluteonfree.model.AllVideosItem;
import com.veltalin.free.voluteonfree.model.Channel;
import com.veltalin.free.voluteonfree.model.ChannelItems;
import com.veltalin.free.voluteonfree.model.PlayListAllVideos;
import com.veltalin.free.voluteonfree.model.PlaylistItem;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;
import com.veltalin.free.voluteonfree.util.IabBroadcastReceiver;
import com.veltalin.free.voluteonfree.util.IabHelper;
import com.veltalin.free.voluteonfree.util.IabResult;
import com.veltalin.free.voluteonfree.util.Inventory;
import com.veltalin.free.voluteonfree.util.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import ly.count.android.sdk.Countly;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as listener for its own adapters and the billing receiver: MediaContentAdapter and
 * RowsRecyclerAdapter call onItemClick and loadMoreVideos, and IabBroadcastReceiver calls
 * receivedBroadcast.
 */
public class VideoList extends AppCompatActivity implements MediaContentAdapter.OnItemClickListener, IabBroadcastReceiver.IabBroadcastListener, RowsRecyclerAdapter.onRecyclerClick {

    private String TAG = "VIDEOLIST";
    /**
     * Billing response code checked in mPurchaseFinishedListener; when a purchase comes back null
     * with this code, a toast with the already_owned string is shown.
     */
    private int ERROR_PROPIETARIO = 7;
    /**
     * Category name stamped on every item of the uploads row. loadMoreVideos compares a row's
     * category name against it to send paging requests back to loadUploadVideos, so a playlist or
     * category with this exact name would be routed the same way.
     */
    private String ALLVIDEOS = "Allvideos";
    private String idRec = "recycler";
    private int nCategories = 0;
    private int emptyCategories = 0;
    /**
     * Premium rows received through the intent or restored from the saved state. They are shown by
     * the row adapter, searched by searchVideos and counted into list ids, but this activity never
     * fetches them.
     */
    private List<List<VideoItem>> listaPremium = new ArrayList<>();
    /**
     * Rows built in this activity: the uploads row, then one row per playlist, plus any rows from
     * the category chain. lista.size() read just before an add is the index the new row will get,
     * which is why item builders use it when they set list ids.
     */
    private List<List<VideoItem>> lista = new ArrayList<>();
    /**
     * Matches from the last search. searchVideos clears and refills it on every keystroke, and
     * showRecyclerSearch wraps it in a new grid adapter.
     */
    private List<VideoItem> listaSearch = new ArrayList<>();
    private String email = "";
    private SearchView searchView;
    private RelativeLayout relativeProgress, relative_channel;
    private String channelId;
    private String channelName;
    private String logo_url;
    public static String color;
    private MediaContentAdapter adapter, adapterRecycler;
    private Categories[] aCategories;
    /**
     * Number of categories the chain must finish; set only by loadNewCategories from the size of
     * the fetched list.
     */
    private int totalCat = 0;
    /**
     * Count of finished category rows. Each chain loader increments it once per first-page row and
     * compares it with totalCat: equal ends the chain with loadUploadVideos, otherwise showVideos
     * runs on categoriesList.get(cont). First-page playlist rows in loadVideosPlayList increment
     * it as well.
     */
    private int cont = 0;
    /**
     * Playlists settled so far: incremented once per finished loadVideosPlayList response and once
     * per empty playlist skipped in loadRows. Rows are pushed to the adapter only on the response
     * that makes it equal to totalResultsPlaylists.
     */
    private int contPlayList = 0;
    private int totalPlayList = 0;
    /**
     * Total playlist count from the API's pageInfo, covering all pages of the channel's playlists
     * and not just the 50 fetched per request.
     */
    private int totalResultsPlaylists;
    private ProgressBar progressBar;
    /**
     * Position of the last clicked item view, written to the saved state.
     */
    private float X, Y;
    List<String> idVideos = new ArrayList<>();
    /**
     * Set when the YouTube app is launched. Together with video_played_on_resume it makes the
     * end-of-video ad draw happen on the second onResume after that launch; the first onResume
     * only arms the second flag.
     */
    private boolean video_played;
    private boolean video_played_on_resume = false;
    /**
     * Item from the last click. playVideo reads it when an ad for the video start finishes, so
     * onItemClick must set it before calling loadAd.
     */
    private VideoItem selectItem;
    /**
     * Premium item being bought. verifyDeveloperPayload and sendPurchase read its name, id and
     * price, and sendPurchase marks it acquired after the server accepts the purchase.
     */
    private Premium mSelectedVideo;
    private int canalId;
    private Canal canal;
    private ImageView logo;
    private String packageName;
    public static ProgressDialog pd;
    private ScrollView scrollView;
    public static String q;
    /**
     * Ad probabilities from the server, compared with Random.nextFloat() in [0,1): a value of 0.25
     * shows the ad on about a quarter of draws, and 1 shows it on every draw. They are static and
     * also saved in the instance state, so a recreated activity keeps the last downloaded values.
     */
    public static float inicioApp = 0;
    public static float finApp = 0;
    public static float inicioVideo = 0;
    public static float finVideo = 0;
    private Bundle bundle;
    private List<Categories> categoriesList;
    private static final String ns = null;

    private CoordinatorLayout activity_video_list;
    private RecyclerView recyclerRows;
    private RecyclerView recyclerSearch;
    private ScrollView scrollSearch;
    private TextView no_search;
    private RowsRecyclerAdapter adapterRows;

    /**
     * Looked up only in the inventory log; purchases use SKU_PRODUCT.
     */
    static final String SKU_VIDEO = "precio1.77";
    /**
     * Request code passed to launchPurchaseFlow, which lets mHelper.handleActivityResult recognise
     * the billing result in onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Developer payload sent with a purchase: the account email read in onCreate, lower-cased when
     * the flow is launched and compared again in verifyDeveloperPayload.
     */
    private String payload;
    private Purchase mPurchase;

    /**
     * Static, so the billing helper is replaced each time an instance runs connectGooglePlay, and
     * the listeners' null checks read the current one.
     */
    public static IabHelper mHelper;

    public static ArrayList<Premium> listPremium = new ArrayList<>();
    public static ArrayList<PlaylistVideoItem> listVideo = new ArrayList<>();
    public static List<VideoItem> videoItemList = new ArrayList<>();
    static final String SKU_PRODUCT = "prueba_de_compra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // Reset because color is static and may still hold the previous channel's value until the
        // intent extra is read below.
        color = "";
        channelName = "";
        relativeProgress = findViewById(R.id.linearProgress);
        activity_video_list = findViewById(R.id.activity_video_list);
        scrollSearch = findViewById(R.id.scrollSearch);
        recyclerSearch = findViewById(R.id.recycler_search);
        recyclerRows = findViewById(R.id.recycler_rows);
        no_search = findViewById(R.id.text_no_search);
        listaSearch = new ArrayList<>();
        logo = findViewById(R.id.logo);

        Log.d(TAG, "onCreate");
        packageName = getApplicationContext().getPackageName();
        // Also writes the email field. When GET_ACCOUNTS is not yet granted, this returns an empty
        // string after requesting the permission, so payload stays empty for this activity
        // instance.
        email = getEmailAddress();
        payload = email.toString();
        channelId = getIntent().getStringExtra(Globals.CHANNELID);
        Log.d(TAG, "CHANNEL ID:"+channelId);

        canal = getIntent().getParcelableExtra(Globals.CANAL);
        channelName = getIntent().getStringExtra(Globals.CHANNELNAME);
        logo_url = getIntent().getStringExtra(Globals.LOGO);
        color = getIntent().getStringExtra(Globals.COLOR);
        canalId = getIntent().getIntExtra(Globals.CANALID, 0);
        // Serializable extras come back as plain objects, hence the unchecked casts; the sender
        // must put a List of List of VideoItem under this key.
        listaPremium = (List<List<VideoItem>>)getIntent().getSerializableExtra(Globals.LISTAVIDEOS);
        categoriesList = (List<Categories>)getIntent().getSerializableExtra(Globals.CATEGORIES);

        // The row adapter is built here with the intent's premium rows so the screen has content
        // before any network result; createRecyclers replaces it with one that holds a copy of the
        // outer list.
        adapterRows = new RowsRecyclerAdapter(listaPremium,color, false, this, this, channelId);
        recyclerRows.setLayoutManager(new LinearLayoutManager(this));
        recyclerRows.setAdapter(adapterRows);

        // logo_url must be non-null; an empty string skips loading the logo. The bitmap is wrapped
        // in a BitmapDrawable before use because the target receives a Bitmap.
        if(!logo_url.isEmpty()){
            Glide.with(this)
                    .load(logo_url)
                    .asBitmap()
                    .dontAnimate()
                    .error(R.drawable.default_background)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            Drawable d = new BitmapDrawable(getResources(), resource);
                            logo.setImageDrawable(d);
                        }
                    });
        }

        // The channel image is blurred with BlurTransformation and set as the whole layout's
        // background; on failure Glide falls back to default_background.
        Glide.with(this)
                .load(canal.getImagen())
                .asBitmap()
                .dontAnimate()
                .error(R.drawable.default_background)
                .transform(new BlurTransformation(this))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        Drawable d = new BitmapDrawable(getResources(), resource);
                        activity_video_list.setBackground(d);
                    }
                });

        // Ads, analytics and billing are set up on every creation, including recreation after
        // rotation, before any ad draw or purchase can run.
        initApp();
        connectGooglePlay();

        // A fresh start draws the opening ad and loads the uploads row, which chains into the
        // playlists. A recreated activity reads its state from the bundle with the same keys
        // onSaveInstanceState writes, and skips the opening ad.
        if(savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null");
            loadAdvertising();
            createRecyclers(listaPremium);
            VideoItem video = new VideoItem();
            video.setNextPage("");
            loadUploadVideos(video);
        } else {

            Log.d(TAG, "savedInstanceState != null ->" + savedInstanceState.toString());
            // Overrides the intent's list with the saved one. If the bundle has no list,
            // listaPremium becomes null and neither branch below loads anything.
            listaPremium = (List<List<VideoItem>>) savedInstanceState.getSerializable("lista");
            Log.d(TAG, "LISTA PREMIUM:" + listaPremium.size());

            canalId = savedInstanceState.getInt("canalId");
            canal = savedInstanceState.getParcelable("canal");
            channelId = savedInstanceState.getString("channelId");
            channelName = savedInstanceState.getString("channelName");
            color = savedInstanceState.getString("color");
            categoriesList = (List<Categories>) savedInstanceState.getSerializable("categoriesList");
            mSelectedVideo = (Premium) savedInstanceState.getSerializable("mSelectedVideo");
            selectItem = (VideoItem) savedInstanceState.getSerializable("selectItem");

            inicioApp = savedInstanceState.getFloat("inicioApp");
            finApp = savedInstanceState.getFloat("finApp");
            inicioVideo = savedInstanceState.getFloat("inicioVideo");
            finVideo = savedInstanceState.getFloat("finVideo");
            video_played = savedInstanceState.getBoolean("videoPlayed");
            video_played_on_resume = savedInstanceState.getBoolean("videoPlayedOnResume");


            if (listaPremium != null) {

                    // Both branches fetch the uploads again; they differ only in whether the
                    // non-empty premium rows are rebuilt into the adapter first.
                    if (listaPremium.size() > 0) {
                        createRecyclers(listaPremium);
                        VideoItem video = new VideoItem();
                        video.setNextPage("");
                        loadUploadVideos(video);

                    }  else {
                        VideoItem video = new VideoItem();
                        video.setNextPage("");
                        loadUploadVideos(video);
                    }
            }

        }

        // Runs after the restore, so a recreated activity shows the saved channel name.
        getSupportActionBar().setTitle(channelName);

        // color must be a string Color.parseColor accepts, such as #RRGGBB; any other non-empty
        // value makes it throw IllegalArgumentException.
        if(color != null && !color.isEmpty()) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        }

    }

    /**
     * Keeps the last Google account whose name matches Patterns.EMAIL_ADDRESS. With two matching
     * accounts the second wins, and with none the result is an empty string.
     */
    private String getEmailAddress(){

        email = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // The request runs asynchronously and its answer is not handled here, so this call
            // returns an empty email; showPremiumCategory calls this method again when email is
            // still empty.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.GET_ACCOUNTS }, 1);
        } else {

            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account: accounts) {

                Log.d(TAG, "GET ACCOUNT:"+account);
                if (emailPattern.matcher(account.name).matches()) {
                    email = account.name;
                    Log.d(TAG, "GET EMAIL:"+email);
                }

            }

        }

        return email;

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        Log.d(TAG, "onRestoreInstanceState");
        // Runs after onStart and sets the same list that onCreate already restored from the saved
        // state.
        listaPremium = (List<List<VideoItem>>)savedInstanceState.getSerializable("lista");
        Log.d(TAG, "LISTA PREMIUM:"+listaPremium.size());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The app-close ad is drawn only when this activity is the last one in its task, so
        // leaving it for an earlier screen shows nothing. super runs first, so the ad is requested
        // while the activity is already finishing.
        if (isTaskRoot()) {
            Random r = new Random();
            float nRandom = r.nextFloat();
            Log.d(TAG, "FIN APP:"+finApp);
            Log.d(TAG, "RANDOM:"+nRandom);
            if(nRandom <= finApp){
                ColorTvSdk.loadAd(Placements.APP_CLOSE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        Log.d(TAG, "LISTA:"+lista.size());
        Log.d(TAG, "PREMIUM:"+listaPremium.size());
        Log.d(TAG, "VIDEO PLAYED:"+video_played);
        Log.d(TAG, "VIDEO PLAYED ON RESUME:"+video_played_on_resume);

        // Two-step use of the played flags: the first onResume after a video launch sets
        // video_played_on_resume, the second draws the end ad and clears both. Example: with
        // finVideo 0.5 and a draw of 0.31, VIDEO_END is requested.
        if(video_played && video_played_on_resume) {

            Log.d(TAG, "LOAD VIDEO ENDS ADS");
            Random r = new Random();
            float nRandom = r.nextFloat();
            Log.d(TAG, "FIN VIDEO:"+finVideo);
            Log.d(TAG, "RANDOM:"+nRandom);
            if(nRandom <= finVideo){
                ColorTvSdk.loadAd(Placements.VIDEO_END);
            }
            video_played_on_resume = false;
            video_played = false;

        } else if(video_played && !video_played_on_resume) {
                video_played_on_resume = true;
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        // Countly's session tracking needs onStart and onStop paired on each visible activity.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
        Countly.sharedInstance().onStop();

    }



    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            getMenuInflater().inflate(R.menu.video_list, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(R.id.search);

            // The menu's search item supplies a SearchView whose searchable configuration comes
            // from this activity's component.
            searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Expanding the view and then clearing its focus, with the keyboard hidden, shows the
            // field open without popping up the soft keyboard.
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.clearFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Both listeners filter on every change as well as on submit. Returning false lets the
            // SearchView run its default handling as well.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.w("SEARCH", "Search: " + query);
                    searchVideos(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.w("SEARCH", "Typing: " + newText);
                    searchVideos(newText);
                    return false;
                }
            });

            // The close listener and the collapse listener below reset the same three views, so
            // the rows return whichever way the search is dismissed.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Log.d(TAG, "ON CLOSE SEARCHVIEW");
                    scrollSearch.setVisibility(View.INVISIBLE);
                    recyclerRows.setVisibility(View.VISIBLE);
                    no_search.setVisibility(View.GONE);
                    return false;
                }
            });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d(TAG, "ON CLOSE SEARCHVIEW");
                scrollSearch.setVisibility(View.INVISIBLE);
                recyclerRows.setVisibility(View.VISIBLE);
                no_search.setVisibility(View.GONE);
                return true;
            }
        });

        return true;

    }

    /**
     * Matches are case-insensitive substring tests on titles: the query "gol" matches "Mejores
     * Goles" because both sides are lower-cased. Rows built here are scanned before the premium
     * rows, so results keep that order, and an item present in both lists is listed twice.
     */
    private void searchVideos(String query){

        // An empty search, e.g. after clearing the text, shows the rows again.
        if (query.isEmpty()) {
            scrollSearch.setVisibility(View.INVISIBLE);
            recyclerRows.setVisibility(View.VISIBLE);
            no_search.setVisibility(View.GONE);
            return;
        }
        // Cleared before the scan so each keystroke shows only the current query's matches.
        listaSearch.clear();

        for (List<VideoItem> items : lista) {

            for (VideoItem item : items) {

                if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    Log.d(TAG, "ENCONTRADA EN LISTA");
                    listaSearch.add(item);
                }

            }

        }

        for (List<VideoItem> items : listaPremium) {
            for (VideoItem item : items) {
                if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    Log.d(TAG, "ENCONTRADA EN PREMIUM");
                    listaSearch.add(item);
                }
            }
        }

        showRecyclerSearch();

    }

    /**
     * Swaps the five lower-case acute vowels for plain vowels; upper-case accented letters and
     * other marks are left as they are.
     */
    private String replaceCharacters(String title){
        String response = "";
        Log.d(TAG, "RESPONSE:"+response);
        return title.replace('á', 'a').replace('é', 'e').replace('í', 'i').replace('ó', 'o').replace('ú', 'u');
    }

    /**
     * A non-empty result gets a new two-column grid adapter and hides the rows. No result hides
     * both the rows and the grid and shows the no-results text instead.
     */
    private void showRecyclerSearch(){

        Log.d(TAG, "SHOW RECYCLER SEARCH");
        Log.d(TAG, "LISTA SEARCH: "+listaSearch.size());
        if(listaSearch.size() > 0) {
            adapterRecycler = new MediaContentAdapter(listaSearch,this,color, true, this, channelId);
            recyclerSearch.setLayoutManager(new GridLayoutManager(this,2));
            recyclerSearch.setAdapter(adapterRecycler);
            scrollSearch.setVisibility(View.VISIBLE);
            recyclerRows.setVisibility(View.GONE);
        } else {
            scrollSearch.setVisibility(View.INVISIBLE);
            recyclerRows.setVisibility(View.GONE);
        }

        if (listaSearch.size() == 0){
            no_search.setVisibility(View.VISIBLE);
        }
        else {
            no_search.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item expands and focuses the view. Home closes an open search and restores
        // the rows, then passes the event on to super in both cases.
        if (item.getItemId() == R.id.search){

            Log.d("PLATFORMS", "MENU SEARCH");
            searchView.setIconified(false);
            searchView.requestFocus();
        }
        else if (item.getItemId() == android.R.id.home) {
            Log.d("PLATFORMS", "HOME CLICK:"+searchView.isIconified());

            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                scrollSearch.setVisibility(View.GONE);
                recyclerRows.setVisibility(View.VISIBLE);
                no_search.setVisibility(View.GONE);
            }
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The try lets super.onSaveInstanceState run even if a put fails, for example when a list
        // is not Serializable, though the keys after the failing one are then missing. The keys
        // must match those onCreate reads back.
        try {

            Log.d(TAG, "onSaveInstanceState");
            Log.d(TAG, "ON SAVE LISTA:"+listaPremium.size());
            outState.putSerializable("lista", (Serializable) listaPremium);

            outState.putInt("canalId", canalId);
            outState.putParcelable("canal", canal);
            outState.putString("channelId", channelId);
            outState.putString("channelName", channelName);
            outState.putString("color", color);
            outState.putSerializable("categoriesList", (Serializable) categoriesList);
            outState.putSerializable("mSelectedVideo", mSelectedVideo);
            outState.putSerializable("selectItem", selectItem);

            outState.putFloat("inicioApp", inicioApp);
            outState.putFloat("finApp", finApp);
            outState.putFloat("inicioVideo", inicioVideo);
            outState.putFloat("finVideo", finVideo);

            outState.putInt("totalCat", totalCat);
            Log.d(TAG, "VIDEO_PLAYED:"+video_played);
            outState.putBoolean("videoPlayed", video_played);
            outState.putBoolean("videoPlayedOnResume", video_played_on_resume);

            Log.d(TAG, "X:"+X);
            Log.d(TAG, "Y:"+Y);

            outState.putFloat("X", X);
            outState.putFloat("Y", Y);

        } catch(Exception ex){
            Log.d(TAG, "EXCEPTION:"+ex);
        }

        super.onSaveInstanceState(outState);

    }

    /**
     * Sets up Countly and then ColorTvSdk. The ad listener must be registered before any loadAd
     * call so that onAdLoaded can show the ad.
     */
    private void initApp(){

        initCountly();

        // Debug mode is on for every build that runs this line.
        ColorTvSdk.setDebugMode(true);
        ColorTvSdk.init(this, Globals.COLORTVKEY);
        ColorTvSdk.addOnCurrencyEarnedListener(new OnCurrencyEarnedListener() {
            @Override
            public void onCurrencyEarned(String placement, int amount, String currencyName)
            {
                Log.d("ColorTvSdk", "Received " + amount + " x " + currencyName);
            }
        });

        ColorTvSdk.registerAdListener(loadAdListener);
        ColorTvSdk.onCreate();

    }

    private void initCountly() {
        Countly.sharedInstance().init(this, Globals.COUNTLYURL, Globals.COUNTLYKEY);
    }

    /**
     * Shared by every placement: a loaded ad is shown at once. For VIDEO_START, an error, closing
     * or expiry each lead to playVideo, so the chosen video starts whatever happens to the ad.
     */
    private ColorTvAdListener loadAdListener = new ColorTvAdListener() {

            @Override
            public void onAdLoaded(final String placementName)
            {

                Log.d(TAG, "onAdLoaded");
                ColorTvSdk.showAd(placementName);

            }

            @Override
            public void onAdError(final String placementName, ColorTvError error)
            {
                Log.d(TAG, "onAdError");

                if(placementName.equals(Placements.VIDEO_START)){
                    playVideo();
                }

            }

            @Override
            public void onAdClosed(final String placementName)
            {

                if(placementName.equals(Placements.VIDEO_START)){
                    playVideo();
                }

            }

            @Override
            public void onAdExpired(final String placementName)
            {
                Log.d(TAG, "onAdExpired:"+placementName);
                if(placementName.equals(Placements.VIDEO_START)){
                    playVideo();
                }
            }
        };

    /**
     * Setup runs asynchronously and only its outcome is logged; launchFlow and receivedBroadcast
     * use mHelper without checking that setup finished.
     */
    private void connectGooglePlay(){

        Log.d(TAG, "CONNECT GOOGLE PLAY");
        String base64EncodedPublicKey = Globals.BASE64;
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {


                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                } else {
                    Log.d(TAG, "Hooray, IAB is fully set up.");
                }
            }
        });

        Log.d(TAG, "Creating IAB helper.");
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");

    }

    /**
     * The purchase is for SKU_PRODUCT with the lower-cased payload; a flow already in progress is
     * caught and only printed, so the tap then does nothing.
     */
    public void launchFlow(){

        try {
            // Launch the purchase flow
            mHelper.launchPurchaseFlow(this, SKU_PRODUCT, RC_REQUEST, mPurchaseFinishedListener, payload.toLowerCase());

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // The billing helper sees every result first, and only results it does not recognise,
        // whose request code is not RC_REQUEST, reach super.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            Log.d(TAG, "Purchase finished: " + result.getMessage() + ", purchase: " + purchase);

            try {
                if (purchase != null) {
                    mPurchase = purchase;
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } else if (result.getResponse() == ERROR_PROPIETARIO) {
                    Toast.makeText(VideoList.this, getResources().getString(R.string.already_owned), Toast.LENGTH_SHORT).show();

                }
                Log.d(TAG, "PURCHASE = NULL");
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

            if (mHelper == null) return;

            if (result.isFailure()) {
                // Handle error
                complain("Error purchasing: " + result);
                return;
            }
            // Reached only when the result succeeded, so purchase is non-null here.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

        }
    };

    // Callback for when an inventory query is finished
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful." + result.getMessage());

            Log.d(TAG, "SKU HAS DETAIL?" + inv.hasDetails(SKU_PRODUCT));
            Log.d(TAG, "SKU HAS DETAIL?" + inv.hasDetails(SKU_VIDEO));

        }
    };

    // Called when a purchase consumption finishes
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;

            // Only one SKU is ever consumed, so the consumed SKU isn't checked.
            if (result.isSuccess()) {

                Log.d(TAG, "Consumption successful. Provisioning.");

            } else {
                complain("Error while consuming: " + result);
            }

        }
    };

    /**
     * Compares the purchase's payload with the account email, ignoring case. On a match it records
     * a Countly view naming the channel and the video and then sends the purchase to the server.
     * The method returns true in every case, including a null purchase or a mismatch.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if(p != null) {
            String payload = p.getDeveloperPayload();

            if (email.toLowerCase().equals(payload.toLowerCase())) {

                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ", " + getString(R.string.successPurchase) + " - " + mSelectedVideo.getName());

                p.getOrderId();

                sendPurchase();

            } else {
                Log.d(TAG, "ERROR STRING PAYLOAD");
            }
        }

        return true;
    }

    /**
     * Shows a transparent, non-cancelable progress dialog and posts the account, the premium
     * content id and price, and the purchase's package, SKU and token. HTTP 201 marks the item
     * acquired and opens the player; any other status shows the error toast. Both branches dismiss
     * the dialog.
     */
    private void sendPurchase(){

        pd = ProgressDialog.show(this, null, null, true, false);
        pd.setContentView(R.layout.progress_layout);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // True when this build's package name equals Globals.PACKAGENAME; the server gets it as
        // the string "true" or "false".
        boolean isEasyTv = false;
        if(Globals.PACKAGENAME.equals(getApplicationContext().getPackageName())){
            isEasyTv = true;
        }

        JsonObject json = new JsonObject();
        json.addProperty("cuenta", email);
        json.addProperty("contenido_premium", mSelectedVideo.getId());
        json.addProperty("precio", String.valueOf(mSelectedVideo.getPrecio()));
        json.addProperty("easytvapp", String.valueOf(isEasyTv));
        json.addProperty("packageName", mPurchase.getPackageName());
        json.addProperty("productId", mPurchase.getSku());
        json.addProperty("token", mPurchase.getToken());

        Log.d(TAG, "Json:"+json);

        Ion.with(this)
                .load(Globals.API_SEND_PURCHASE)
                .setJsonObjectBody(json)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        if(result != null) {

                            Log.d(TAG, ""+result.getHeaders().code());
                            Log.d(TAG, ""+result.getHeaders().message());
                            if(result.getHeaders().code() == 201) {
                                Log.d(TAG, ""+result.getHeaders().code());
                                Log.d(TAG, ""+result.getHeaders().message());
                                mSelectedVideo.setAdquirido(true);
                                Intent intent = new Intent(VideoList.this, ReproductorActivity.class);
                                intent.putExtra("VIDEO", mSelectedVideo);
                                intent.putExtra("shouldStart", true);
                                startActivity(intent);
                                pd.dismiss();

                            } else {
                                Log.d(TAG, ""+result.getHeaders().code());
                                Log.d(TAG, ""+result.getHeaders().message());
                                Log.d(TAG, "PURCHASE ERROR");
                                Toast.makeText(getApplicationContext(), getString(R.string.errorPurchase), Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }

                        }

                    }
                });

    }

    /**
     * Fetches the channel record by canalId and then derives the title, colour, logo and YouTube
     * id from it. A non-200 answer keeps the canal already held, so the fields below come from the
     * intent's channel.
     */
    private void loadChannel(){

        Log.d(TAG, "LOAD CHANNEL");
        Ion.with(this)
                .load(Globals.API_CONTENT+canalId)
                .as(new TypeToken<Canal>(){})
                .withResponse()
                .setCallback(new FutureCallback<Response<Canal>>() {
                    @Override
                    public void onCompleted(Exception e, Response<Canal> response) {

                        if(response != null) {
                            if (response.getHeaders().code() == 200) {
                                canal = response.getResult();
                            } else {
                                Log.d(TAG, "ERROR GET CHANNEL");
                            }
                        }
                        channelId = canal.getLink1();
                        channelName = canal.getNombre();
                        color = canal.getColor();
                        logo_url = canal.getLogo_easy();

                        Log.d(TAG, "CHANNEL NAME: "+channelName);

                        getSupportActionBar().setTitle(channelName);
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));

                        // A link ending in /user/NAME gives NAME, which getYoutubeId resolves
                        // asynchronously; until it answers, channelId still holds the whole link.
                        // A link ending in /channel/ABC gives ABC directly from the last path
                        // segment.
                        if(channelId.contains("/user/")){

                            String[] parts = canal.getLink1().split("/");
                            String username = parts[parts.length-1];
                            getYoutubeId(username);

                            } else if (channelId.contains("/channel/")) {

                            String[] parts = canal.getLink1().split("/");
                            channelId = parts[parts.length-1];

                            }


                    }
                });

    }

    /**
     * The loop keeps overwriting the thresholds, so the last Advertising entry wins and an empty
     * list changes nothing. The opening MAIN_MENU draw runs even when the request failed. With the
     * initial threshold of 0, that draw succeeds only if nextFloat returns exactly 0.0.
     */
    private void loadAdvertising(){

        Ion.with(this)
                .load(Globals.API_BASE+"advertising/id_canal="+canalId)
                .as(new TypeToken<ArrayList<Advertising>>(){})
                .setCallback(new FutureCallback<ArrayList<Advertising>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Advertising> ads) {

                        if(ads != null) {
                            for (int i=0; i < ads.size(); i++) {
                                inicioApp = ads.get(i).getInicio_App();
                                finApp = ads.get(i).getFin_App();
                                inicioVideo = ads.get(i).getInicio_Video();
                                finVideo = ads.get(i).getFin_Video();

                                Log.d(TAG, "INICIO APP:"+inicioApp);
                                Log.d(TAG, "FIN APP:"+finApp);
                                Log.d(TAG, "INICIO VIDEO:"+inicioVideo);
                                Log.d(TAG, "FIN VIDEO:"+finVideo);

                            }
                        }

                        Random r = new Random();
                        float nRandom = r.nextFloat();
                        if(nRandom <= inicioApp){
                            ColorTvSdk.loadAd(Placements.MAIN_MENU);
                        }

                    }
                });

    }

    /**
     * Starts the category chain with the first category and records the count the chain must
     * reach. An empty or failed response skips straight to the uploads row.
     */
    private void loadNewCategories(){

        Log.d(TAG, "LOAD NEW CATEGORIES:" +Globals.API_BASE+"contenido_task/id_canal="+canalId);
        Ion.with(this)
                .load(Globals.API_BASE+"contenido_task/id_canal="+canalId)
                .as(new TypeToken<ArrayList<Categories>>(){})
                .setCallback(new FutureCallback<ArrayList<Categories>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Categories> categories) {

                        if(categories != null) {
                            if(categories.size() > 0 ){
                                totalCat = categories.size();
                                categoriesList = categories;
                                showVideos(categoriesList.get(0));
                            } else {
                                VideoItem video = new VideoItem();
                                video.setNextPage("");
                                loadUploadVideos(video);
                            }

                        } else {
                            VideoItem video = new VideoItem();
                            video.setNextPage("");
                            loadUploadVideos(video);
                        }

                    }
                });

    }

    /**
     * Loads a premium category for this account: every video in every returned entry is flattened
     * into one row, in order, tagged with the category and its Premium object. The account and app
     * flag are added to the query string as they are, without URL encoding.
     */
    private void showPremiumCategory(Categories cat){

        Log.d(TAG, "GET PREMIUM CATEGORY");
        boolean isEasyTv = false;
        if(Globals.PACKAGENAME.equals(packageName)){
            isEasyTv = true;
        }

        if(email.isEmpty()) {
            email = getEmailAddress();
        }

        String url = Globals.API_BASE+"categoria_task/id_canal="+canalId+"&proveedor="+cat.getProveedor()+"&id_Categoria="+cat.getId()+"&cuenta="+email+"&easytvapp="+isEasyTv;
        Log.d(TAG, url);

        Ion.with(this)
                .load(url)
                .as(new TypeToken<ArrayList<Categories>>(){})
                .setCallback(new FutureCallback<ArrayList<Categories>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Categories> videos) {

                        if(videos != null) {
                            if(videos.size() > 0 ){
                                List<VideoItem> list = new ArrayList<VideoItem>();
                                for(int i=0; i<videos.size();i++){
                                    Log.d(TAG, "VIDEOS:"+videos.get(i).getVideos().size());

                                        for(int j=0; j<videos.get(i).getVideos().size();j++){

                                            Log.d(TAG, "VIDEO NAME:"+videos.get(i).getVideos().get(j).getName());
                                            Log.d(TAG, "ID LISTA"+lista.size());

                                            VideoItem item = new VideoItem();
                                            item.setCatId(String.valueOf(cat.getId()));
                                            item.setCatName(cat.getNombre());
                                            item.setId(videos.get(i).getVideos().get(j).getId());
                                            item.setTitle(videos.get(i).getVideos().get(j).getName());
                                            item.setImage(videos.get(i).getVideos().get(j).getImage());
                                            item.setDescription(videos.get(i).getVideos().get(j).getDescription());
                                            // lista.size() before the add below is this row's
                                            // index in lista, used as its list id.
                                            item.setListId(lista.size());
                                            item.setPremium(videos.get(i).getVideos().get(j));
                                            list.add(item);
                                    }



                                }

                                lista.add(list);

                                // Advances the chain: the last category loads the uploads row, and
                                // any other calls showVideos with the next entry. An empty array
                                // adds no row and does not advance the chain.
                                cont++;

                                Log.d(TAG, "CONT: "+cont);
                                Log.d(TAG, "TOTAL: "+totalCat);

                                if(cont == totalCat) {
                                    VideoItem video = new VideoItem();
                                    video.setNextPage("");
                                    loadUploadVideos(video);
                                } else {
                                    showVideos(categoriesList.get(cont));
                                }
                            }

                        } else {
                            Log.d(TAG, "ERROR:"+e);

                        }

                    }
                });

    }

    /**
     * Dispatches on the category type. Each handler advances cont when it finishes, so a type
     * matching none of these four leaves the chain waiting.
     */
    private void showVideos(Categories category){

        if(category.getTipo().equals(Globals.playlistType)) {
            loadVideos(category,"", "");
        } else if(category.getTipo().equals(Globals.queryType)){
            VideoItem video = new VideoItem();
            video.setNextPage("");
            loadQueryVideos(category, video);
        } else if(category.getTipo().equals("video")){
            showPremiumCategory(category);
        } else if(category.getTipo().equals("rss")){
             // The feed task runs on a background thread and only logs the feed; it advances the
             // chain without adding a row.
             new RetrieveFeedTask().execute("http://www.microsiervos.com/index.xml");

        }
    }

    @Override
    public void receivedBroadcast() {

        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }

    }

    /**
     * Wraps a copy of the outer list, so later adds to the caller's list do not reach this
     * adapter; the inner rows are still shared.
     */
    private void createRecyclers(List<List<VideoItem>> lista){

        Log.d(TAG, "CREATE RECYCLERS:"+lista.size());
        List<List<VideoItem>>listado = new ArrayList<>(lista);
        adapterRows = new RowsRecyclerAdapter(listado, color, false, this, this, channelId);
        recyclerRows.setAdapter(adapterRows);

    }

    /**
     * Hides the progress overlay and passes all rows built so far to the row adapter.
     */
    private void updateRecyclers(List<List<VideoItem>> lista){

        Log.d(TAG, "UPDATE RECYCLERS");
        relativeProgress.setVisibility(View.INVISIBLE);
        adapterRows.update(lista);
    }


    /**
     * The playlist id is the text after the last '=' in the category URL, so a URL ending in
     * list=ABC gives ABC; without a category the passed id and name are used. The first 20 items
     * with thumbnails become one row, and the chain then advances.
     */
    private void loadVideos(Categories category, String playListId, String playListName) {

        String playlist = playListId;
        String playlistName = playListName;

        if(category!=null) {
            playlistName = category.getNombre();
            playlist = category.getUrl();
            playlist = playlist.substring(playlist.lastIndexOf("=")+1,playlist.length());
        }

        Log.d(TAG, "PLAYLIST: "+playlist);
        Log.d(TAG, "URL: "+Globals.API_PLAYLISTITEM+"?part=snippet&playlistId="+playlist+"&maxResults=20");
        final String finalPlaylistName = playlistName;
        final String finalPlaylistId = playlist;
        Ion.with(this)
                .load(Globals.API_PLAYLISTITEM+"?part=snippet&playlistId="+playlist+"&maxResults=20&key="+Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<PlaylistVideo>(){})
                .setCallback(new FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo playlistVideo) {
                        if(playlistVideo!= null){

                            List<VideoItem> list = new ArrayList<VideoItem>();

                            for(PlaylistVideoItem item : playlistVideo.getItems()) {

                                // Items without thumbnails are skipped, so a row can hold fewer
                                // than 20 videos.
                                if(item.getSnippet().getThumbnails() != null) {

                                    Log.d(TAG, "ADD ITEM:"+item.getSnippet().getTitle());

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setPlaylistId(finalPlaylistId);
                                    videoItem.setCatId(String.valueOf(category.getId()));
                                    videoItem.setCatName(finalPlaylistName);
                                    videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    videoItem.setListId(lista.size());
                                    videoItem.setNextPage(playlistVideo.getNextPageToken());
                                    list.add(videoItem);

                                }

                            }

                            lista.add(list);
                            cont++;

                            Log.d(TAG, "CONT: "+cont);
                            Log.d(TAG, "TOTAL: "+totalCat);

                            if(cont == totalCat) {
                                VideoItem video = new VideoItem();
                                video.setNextPage("");
                                loadUploadVideos(video);
                            } else {
                                showVideos(categoriesList.get(cont));
                            }

                        } else {
                            Log.d(TAG, "PLAYLIST == NULL, E:"+e);
                        }

                    }
                });
    }

    /**
     * A null or empty next-page token means a first page: the videos become a new row appended to
     * lista. A token means a later page for an existing row, so the new videos are handed to that
     * row's adapter through updateRecycler.
     */
    private void loadVideosPlayList(String playListId, final String playListName, VideoItem loadItem){

        String url;
        if(loadItem.getNextPage() != null) {
            if (loadItem.getNextPage().isEmpty()) {
                 url = Globals.API_PLAYLISTITEM+"?part=snippet&playlistId="+playListId+"&maxResults=20&key="+Globals.YOUTUBE_API_KEY;
            }
            else {
                 url = Globals.API_PLAYLISTITEM+"?part=snippet&playlistId="+playListId+"&maxResults=20&pageToken="+loadItem.getNextPage()+"&key="+Globals.YOUTUBE_API_KEY;
            }
        } else {
            url = Globals.API_PLAYLISTITEM+"?part=snippet&playlistId="+playListId+"&maxResults=20&key="+Globals.YOUTUBE_API_KEY;
        }

        Ion.with(this)
                .load(url)
                .as(new TypeToken<PlaylistVideo>(){})
                .setCallback(new FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo playlistVideo) {

                        // Counted before the null check, so a failed response still settles its
                        // playlist and cannot hold back updateRecyclers. Pages loaded later
                        // through loadMoreVideos also count, taking contPlayList past the total,
                        // so they never trigger updateRecyclers; they use updateRecycler instead.
                        contPlayList++;
                        if(playlistVideo != null){

                            List<VideoItem> list = new ArrayList<VideoItem>();

                            for(PlaylistVideoItem item : playlistVideo.getItems()) {

                                if(item.getSnippet().getThumbnails() != null) {

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setCatName(playListName);
                                    videoItem.setCatId(playListId);
                                    videoItem.setPlaylistId(playListId);
                                    videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    videoItem.setNextPage(playlistVideo.getNextPageToken());
                                    if(loadItem.getNextPage() != null) {
                                        if (loadItem.getNextPage().isEmpty()) {
                                            // First-page list ids skip past the premium rows. With
                                            // 2 built rows and 3 premium rows the new row gets 5,
                                            // and its later pages keep 5 through
                                            // loadItem.getListId().
                                            videoItem.setListId(lista.size() + listaPremium.size());
                                        }
                                        else {
                                            videoItem.setListId(loadItem.getListId());
                                        }
                                    }
                                    else {
                                        videoItem.setListId(lista.size() + listaPremium.size());
                                    }
                                    list.add(videoItem);

                                }

                            }

                            if(loadItem.getNextPage() != null) {
                                if (loadItem.getNextPage().isEmpty()) {
                                    lista.add(list);
                                    cont++;
                                   // Rows are pushed only when the last outstanding playlist
                                   // answers. Example: with a total of 4 and one empty playlist
                                   // already counted in loadRows, the third finished response
                                   // brings contPlayList to 4 and updates the adapter.
                                   if(contPlayList == totalResultsPlaylists)
                                        updateRecyclers(lista);
                                } else {
                                    if(listaPremium != null && listaPremium.size() > 0)
                                        updateRecycler(list, loadItem.getListId());
                                    else
                                        updateRecycler(list, loadItem.getListId());
                                }
                            }
                            else {
                                lista.add(list);
                                cont++;
                                if(contPlayList == totalResultsPlaylists)
                                    updateRecyclers(lista);
                            }

                        } else if(contPlayList == totalResultsPlaylists) {
                            updateRecyclers(lista);
                        }

                    }
                });
    }

    /**
     * Runs a YouTube search for the category's URL text, encoded as UTF-8 and kept in the static q
     * and on every item so loadMoreVideos can tell query rows apart. loadItem's next page must be
     * non-null, with an empty string meaning the first page.
     */
    private void loadQueryVideos(Categories category, final VideoItem loadItem){

        try {
            q = URLEncoder.encode(category.getUrl(), "UTF-8");
            Log.d(TAG, "loadQueryVideos:"+q );
        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, ex.getMessage());
        }

        String url;

        if(loadItem.getNextPage().isEmpty())
            url = Globals.API_SEARCH+"?part=snippet&order=relevance&q="+q+"&type=video&maxResults=20&key="+Globals.YOUTUBE_API_KEY;
        else
            url = Globals.API_SEARCH+"?part=snippet&order=relevance&q="+q+"&type=video&maxResults=20&pageToken="+loadItem.getNextPage()+"&key="+Globals.YOUTUBE_API_KEY;
        // The logged URL is cut before "&key=" so the API key stays out of the log.
        Log.d(TAG, "URL:"+url.substring(0, url.lastIndexOf("&key=")) );

        Ion.with(this)
                .load(url)
                .as(new TypeToken<QueryVideo>(){})
                .setCallback(new FutureCallback<QueryVideo>() {
                    @Override
                    public void onCompleted(Exception e, QueryVideo queryVideo) {

                        if (queryVideo == null) {
                            Log.d(TAG, "QUERY == NULL, E:"+e);
                            return;
                        }
                        List<VideoItem> list = new ArrayList<VideoItem>();

                        for(QueryVideoItem item : queryVideo.getItems()) {

                            if(item.getSnippet().getThumbnails() != null) {

                                // The two branches build the same item and differ only in the list
                                // id: a first page uses the index the new row will get, a later
                                // page keeps the id of the row being extended.
                                if(loadItem.getNextPage().isEmpty()) {

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setQ(q);
                                    videoItem.setNextPage(queryVideo.getNextPageToken());
                                    videoItem.setCatId(String.valueOf(category.getId()));
                                    videoItem.setCatName(category.getNombre());
                                    videoItem.setVideoId(item.getId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    videoItem.setListId(lista.size());
                                    list.add(videoItem);
                            }
                                else {

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setQ(q);
                                    videoItem.setNextPage(queryVideo.getNextPageToken());
                                    videoItem.setCatId(String.valueOf(category.getId()));
                                    videoItem.setCatName(category.getNombre());
                                    videoItem.setVideoId(item.getId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    videoItem.setListId(loadItem.getListId());
                                    list.add(videoItem);
                                }

                        }

                        }


                        // A first page becomes a new row and advances the category chain; a later
                        // page is appended to its existing row.
                        if(loadItem.getNextPage().isEmpty()) {
                            lista.add(list);
                            cont++;

                            Log.d(TAG, "CONT: " + cont);
                            Log.d(TAG, "TOTAL: " + totalCat);

                            if (cont == totalCat) {
                                VideoItem video = new VideoItem();
                                video.setNextPage("");
                                loadUploadVideos(video);
                            } else {
                                showVideos(categoriesList.get(cont));
                            }
                        } else {
                            if(listaPremium != null && listaPremium.size() > 0)
                                updateRecycler(list, loadItem.getListId());
                            else
                                updateRecycler(list, loadItem.getListId());
                        }

                    }
                });
    }

    /**
     * listId is used as a view id: the row's RecyclerView is found by it and its
     * MediaContentAdapter gets the new page. No view with that id makes findViewById return null.
     */
    private void updateRecycler(List<VideoItem> list, int listId){

        Log.d(TAG, "UPDATE RECYCLER ID:"+listId);
        RecyclerView view = findViewById(listId);
        adapter = (MediaContentAdapter)view.getAdapter();
        adapter.update(list);
    }

    /**
     * Fetches the channel's uploads, 12 per page. The first page becomes the uploads row and
     * starts loadRows, so the uploads row precedes the playlist rows in lista. Later pages extend
     * the uploads row by its list id. An empty channelId loads nothing.
     */
    private void loadUploadVideos(final VideoItem loadItem){

        Log.d(TAG, "LOAD UPLOAD VIDEOS:"+channelId);
        if(!channelId.isEmpty()) {
            String url;
            if(loadItem.getNextPage().isEmpty())
                url = Globals.API_SEARCH+"?part=snippet&channelId="+channelId+"&maxResults=12&type=video&key="+Globals.YOUTUBE_API_KEY;
            else
                url = Globals.API_SEARCH+"?part=snippet&channelId="+channelId+"&maxResults=12&type=video&pageToken="+loadItem.getNextPage()+"&key="+Globals.YOUTUBE_API_KEY;

            Log.d(TAG, "LOAD UPLOAD VIDEOS URL:"+url.substring(0, url.lastIndexOf("&key=")));
            Ion.with(this)
                    .load(url)
                    .as(new TypeToken<PlayListAllVideos>(){})
                    .setCallback(new FutureCallback<PlayListAllVideos>() {
                        @Override
                        public void onCompleted(Exception e, PlayListAllVideos allVideosResponse) {

                            // The response is used only when Ion reports no exception; a null body
                            // or a null items list is only logged.
                            if(e == null) {

                                List<VideoItem> list = new ArrayList<VideoItem>();

                                if(allVideosResponse != null) {
                                    if (allVideosResponse.getItems() != null) {
                                        // An empty first page still adds an empty row and still
                                        // starts loadRows.
                                        if (allVideosResponse.getItems().size() != 0) {
                                            for (AllVideosItem item : allVideosResponse.getItems()) {
                                                VideoItem videoItem = new VideoItem();
                                                videoItem.setVideoId(item.getId().getVideoId());
                                                videoItem.setCatId("allvideos");
                                                videoItem.setCatName(ALLVIDEOS);
                                                videoItem.setTitle(item.getSnippet().getTitle());
                                                videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                                videoItem.setDescription(item.getSnippet().getDescription());
                                                videoItem.setNextPage(allVideosResponse.getNextPageToken());
                                                if(loadItem.getNextPage().isEmpty())
                                                    videoItem.setListId(lista.size() + listaPremium.size());
                                                else
                                                    videoItem.setListId(loadItem.getListId());
                                                list.add(videoItem);

                                            }

                                        }
                                        if(loadItem.getNextPage().isEmpty()) {
                                            lista.add(list);
                                            VideoItem videoItem = new VideoItem();
                                            videoItem.setNextPage("");
                                            loadRows(videoItem);
                                        } else {
                                            if(listaPremium != null && listaPremium.size() > 0)
                                                updateRecycler(list, loadItem.getListId());
                                            else
                                                updateRecycler(list, loadItem.getListId());
                                        }

                                    } else {
                                        Log.d(TAG, "ERROR:"+e);
                                    }

                                } else {
                                    Log.d(TAG, "ERROR:"+e);
                                }
                            } else {
                                Log.d(TAG, "ERROR:"+e);
                            }

                        }
                    });
        }
        else {
            Log.d(TAG, "ESTE CANAL NO TIENE LISTAS");
        }

    }

    /**
     * Fetches up to 50 of the channel's playlists per page and starts one loadVideosPlayList per
     * playlist that has videos. Empty playlists are counted as settled at once. When a next-page
     * token is present, the method calls itself with it, so all pages are requested while earlier
     * playlist loads are still running.
     */
    private void loadRows(final VideoItem loadItem){

        String url;
            if (loadItem.getNextPage().isEmpty()) {
                url = Globals.API_PLAYLIST + "?part=snippet,contentDetails&channelId=" + channelId + "&maxResults=50&key=" + Globals.YOUTUBE_API_KEY;
                Log.d(TAG, "URL PLAYLIST:" + url.substring(0, url.lastIndexOf("&key=")));
        }
        else {
                url = Globals.API_PLAYLIST + "?part=snippet,contentDetails&channelId=" + channelId + "&maxResults=50&pageToken=" + loadItem.getNextPage() + "&key=" + Globals.YOUTUBE_API_KEY;
                Log.d(TAG, "URL PLAYLIST:" + url.substring(0, url.lastIndexOf("&key=")));
        }

        Ion.with(this)
                .load(url)
                .as(new TypeToken<Playlist>(){})
                .setCallback(new FutureCallback<Playlist>() {
                    @Override
                    public void onCompleted(Exception e, Playlist playlist) {

                        if(playlist != null) {
                            if (playlist.getPageInfo() != null) {
                                String token = playlist.getNextPageToken();
                                Log.d(TAG, "NEXT PLAYLIST:"+playlist.getNextPageToken());
                                // Read again on every page; it is the channel-wide total, and it
                                // is what contPlayList must reach.
                                totalResultsPlaylists = playlist.getPageInfo().getTotalResults();
                                totalPlayList = playlist.getItems().length;
                                // This local cont shadows the field and only counts loop passes
                                // for the log below.
                                int cont = 0;
                                for (PlaylistItem item : playlist.getItems()) {
                                    cont++;
                                    if (item.getContentDetails().getItemCount() > 0) {
                                        VideoItem video = new VideoItem();
                                        video.setNextPage("");
                                        loadVideosPlayList(item.getId(), item.getSnippet().getTitle(), video);
                                    } else {
                                        totalPlayList--;
                                        contPlayList++;
                                    }
                                }
                                // Covers the case where every playlist so far was empty, or where
                                // all pending loads finished before this loop ended; no other
                                // response would then reach the total.
                                if (contPlayList == totalResultsPlaylists)
                                    updateRecyclers(lista);

                                Log.d(TAG, "TOTAL PLAYLIST:"+totalPlayList);
                                Log.d(TAG, "CONT PLAYLIST:"+cont);

                                if(token != null && !token.isEmpty()) {
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setNextPage(token);
                                    loadRows(videoItem);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Resolves a user name to a channel id. With several items the last one's id is kept, and a
     * failed or non-200 answer leaves channelId as it was.
     */
    private void getYoutubeId(String username){

        Log.d(TAG, "GET YOUTUBE ID");
        Ion.with(this)
                .load(Globals.API_CHANNELS+"?part=snippet&forUsername="+username+"&key="+Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<Channel>(){})
                .withResponse()
                .setCallback(new FutureCallback<Response<Channel>>() {
                    @Override
                    public void onCompleted(Exception e, Response<Channel> response) {

                        if(response != null) {
                            if (response.getHeaders().code() == 200) {
                                for (ChannelItems item : response.getResult().getItems()) {
                                    channelId = item.getId();
                                    Log.d(TAG, "CHANNEL ID:"+channelId);
                                }
                            }
                        }

                    }
                });

    }

    /**
     * Reads the whole asset at once, using available() as its size and a single read into the
     * buffer, and decodes it as UTF-8; an I/O error returns null.
     */
    public String loadJSONFromAsset() {

        String json = null;
        try {

            InputStream is = getAssets().open("channel.json");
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
     * Builds a horizontal list with the given view id so updateRecycler can find it later, with an
     * 80-pixel bottom margin. A null list reuses the last adapter built. The title falls back to
     * "Videos subidos" when the first item has no category name, so list must hold at least one
     * item.
     */
    private void createRecycler(List<VideoItem> list, final int id){

        RecyclerView recycler = new RecyclerView(this);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,80);
        recycler.setId(id);
        recycler.setLayoutParams(params);
        recycler.setLayoutManager(manager);

        if(list != null)
            adapter = new MediaContentAdapter(list, this, color, false, this, channelId);

        recycler.setAdapter(adapter);

        TextView textview = new TextView(this);
        textview.setTextSize(20);
        textview.setTextColor(getResources().getColor(R.color.white));
        ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textview.setLayoutParams(txtParams);
        textview.setPadding(32, 0, 0, 16);
        textview.setShadowLayer(10,0,0,getResources().getColor(R.color.black));

        // The layout listener only logs whether the list's hit rectangle is on screen, on every
        // layout pass.
        recycler.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        recycler.getHitRect(r);
                        if (recycler.getLocalVisibleRect(r)) {
                            Log.d(TAG, "VISIBLE: "+recycler.getId());
                        }else {
                            Log.d(TAG, "NOT VISIBLE: "+recycler.getId());
                        }
                    }
                });


       if(list.get(0).getCatName() != null) {
            textview.setText(list.get(0).getCatName());
       }
       else {
            textview.setText("Videos subidos");
       }



    }

    private void checkViewAndUpdate(){
    }

    /**
     * Premium items either play, if already acquired, or start the buy dialog. Other items first
     * draw the VIDEO_START ad: a hit defers playback to the ad listener's playVideo, and a miss
     * plays at once in the YouTube app. Example: with inicioVideo 0.2 and a draw of 0.5, the video
     * starts directly.
     */
    @Override
    public void onItemClick(VideoItem item, View view) {

        X = view.getX();
        Y = view.getY();

        Log.d(TAG, "X:"+X);
        Log.d(TAG, "Y:"+Y);
        Log.d(TAG, "ON ITEM CLICK ID:"+item.getVideoId());

        selectItem = item;

        if(item.getPremium() != null) {

            if(item.getPremium().isAdquirido()) {
                Intent intent = new Intent(this, ReproductorActivity.class);
                intent.putExtra("VIDEO", item.getPremium());
                intent.putExtra("shouldStart", true);
                startActivity(intent);
            }
            else {
                mSelectedVideo = item.getPremium();
                createBuyDialog();
            }

        } else {

            Random r = new Random();
            float nRandom = r.nextFloat();
            Log.d(TAG, "RANDOM:"+nRandom + "INICIOVIDEO:"+inicioVideo);
            if(nRandom <= inicioVideo){
                ColorTvSdk.loadAd(Placements.VIDEO_START);
            }
            else {

                if (appInstalledOrNot("com.google.android.youtube")) {

                    video_played = true;
                    String id = item.getVideoId();
                    // The two trues ask the YouTube app to play full screen and to finish when the
                    // video ends.
                    Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this, id, true, true);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        openDialogInstall("com.google.android.youtube");
                    }

                }
                else {
                    openDialogInstall("com.google.android.youtube");
                }



            }

        }

    }

    /**
     * Confirming starts the purchase. flagEndAsync clears any async operation the helper still
     * marks as running, so launchPurchaseFlow is not rejected with IabAsyncInProgressException.
     */
    private void createBuyDialog(){

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.buy))
                .setMessage(getString(R.string.buy_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (mHelper != null) mHelper.flagEndAsync();
                        launchFlow();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(getResources().getDrawable(R.drawable.ic_add_shopping_cart_black_18dp))
                .show();

    }

    /**
     * Routes a row's request for more videos. Query rows are recognised by a non-null q on their
     * first item and matched to their category by id. The uploads row is recognised by its
     * category name, and playlist rows by a non-empty playlist id. Anything else is ignored.
     */
    @Override
    public void loadMoreVideos(VideoItem videoItem, List<VideoItem> videoItemList) {

        if(videoItemList.get(0).getQ() != null){
            for(Categories cat : categoriesList) {
                Log.d(TAG, "ITEM CAT:"+videoItem.getCatId());
                Log.d(TAG, "ID CAT:"+cat.getId());
                if(videoItem.getCatId().equals(String.valueOf(cat.getId())))
                    loadQueryVideos(cat, videoItem);
            }
        }
        else if(videoItem.getCatName().equals(ALLVIDEOS)){
            Log.d(TAG, "UPLOAD VIDEOS");
            loadUploadVideos(videoItem);
        }
        else if(videoItem.getPlaylistId() != null && !videoItem.getPlaylistId().isEmpty())
            loadVideosPlayList(videoItem.getPlaylistId(), videoItem.getCatName(), videoItem);

    }

    /**
     * An app counts as installed when the package manager knows its package name.
     */
    private boolean appInstalledOrNot(String appPackageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The install button opens the store app with a market: link and falls back to the store's web
     * page when no app handles that link.
     */
    private void openDialogInstall(final String appPackageName){

        final AlertDialog.Builder alertDialogBuilderInstall = new AlertDialog.Builder(
                this);
        alertDialogBuilderInstall.setPositiveButton(getResources().getString(R.string.install),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        }catch (ActivityNotFoundException e){
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });

        alertDialogBuilderInstall.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        Log.d(TAG, "Cancel");
                    }
                });

        alertDialogBuilderInstall.setTitle(getResources().getString(R.string.install_app));
        // show alert
        alertDialogBuilderInstall.show();

    }

    void complain(String message) {
        Log.e(TAG, "EASY TV APP ERROR " + message);
    }

    /**
     * Same play-or-buy logic as onItemClick, without the ad draw. The VIDEO_START ad listener
     * calls it, so selectItem must already be set.
     */
    public void playVideo(){

        if(selectItem.getPremium() != null) {

            if(selectItem.getPremium().isAdquirido()) {
                Intent intent = new Intent(this, ReproductorActivity.class);
                intent.putExtra("VIDEO", selectItem.getPremium());
                intent.putExtra("shouldStart", true);
                startActivity(intent);
            }
            else {
                mSelectedVideo = selectItem.getPremium();
                createBuyDialog();
            }

        } else {

            if(appInstalledOrNot("com.google.android.youtube")) {
                video_played = true;
                Log.d(TAG, "VIDEO ID:" + selectItem.getTitle() + " " + selectItem.getVideoId());
                String id = selectItem.getVideoId();
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this, id, true, true);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    openDialogInstall("com.google.android.youtube");
                }
            }  else {
                    openDialogInstall("com.google.android.youtube");
            }

        }

    }

    /**
     * Parses an RSS or Atom feed off the main thread, logging its title and item ids, then
     * advances the category chain exactly like the other loaders. A failed connection leaves
     * source null and is passed on to the parser.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            InputStream source = null;
            try {
                source = new URL(params[0]).openConnection().getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Feed feed = null;
            try {
                feed = EarlParser.parseOrThrow(source, 0);
            } catch ( XmlPullParserException xppe ) {
                xppe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (DataFormatException dfe) {
                dfe.printStackTrace();
            }

            if (feed != null) {
                Log.i(TAG,"Processing feed: " + feed.getTitle());

                for (Item item: feed.getItems()) {
                    Log.i(TAG,"Item title: " + (item.getId() == null ? "N/A" : item.getId()));
                }
            }


            // Runs on the background thread: cont is shared with the callbacks, and
            // loadUploadVideos may be started from here when this was the last category.
            cont++;

            Log.d(TAG, "CONT: " + cont);
            Log.d(TAG, "TOTAL: " + totalCat);

            if (cont == totalCat) {
                VideoItem video = new VideoItem();
                video.setNextPage("");
                loadUploadVideos(video);
            }

            return "Hola";

        }



    }

}
