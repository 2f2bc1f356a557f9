/*
 * Builds a leanback browse screen of video rows for one channel, fetched with Ion from a backend
 * API and the YouTube Data API, and opens detail or grid screens for the cards the user picks.
 * Setup resolves the channel from the bundled channel.json asset, the launching intent or the
 * backend. It then runs a callback chain: advertising thresholds, backend categories, premium
 * category videos, category rows, the channel's uploads row, and pages of the channel's playlists,
 * each playlist filled by its own requests. Rows are appended to one shared ArrayObjectAdapter as
 * responses arrive. The entrance transition prepared at start is ended by the uploads or playlist
 * steps, or by an early failure. Card lists are also kept in listas for the click handler and in
 * listasPremium for search, while selection drives a delayed, blurred background and further
 * playlist pages.
 */
package com.veltalin.free.voluteonfree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.Placements;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.AllVideosItem;
import com.veltalin.free.voluteonfree.model.Channel;
import com.veltalin.free.voluteonfree.model.ChannelItems;
import com.veltalin.free.voluteonfree.model.PlayListAllVideos;
import com.veltalin.free.voluteonfree.model.PlaylistItem;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;
import com.veltalin.free.voluteonfree.util.getAccountData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import ly.count.android.sdk.Countly;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a grid of Videos.
 */
public class MainFragment extends BrowseFragment {

    private static final String TAG = "MainFragment";

    /**
     * Milliseconds between a card selection and the background change; each new selection within
     * this window restarts the wait in startBackgroundTimer.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it;
     * UpdateBackgroundTask uses it to leave the Timer's thread before touching Glide and
     * BackgroundManager.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds every row of the screen. Rows are appended in the order their responses arrive, not in
     * the order the categories are listed.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private Drawable mDefaultBackground;
    /**
     * Replaced on each selection; cancelled after a background is requested and in onDestroy.
     */
    private Timer mBackgroundTimer;
    /**
     * Background image last chosen by the selection listener. It is read only when the delayed
     * task fires, so only the latest selection counts.
     */
    private URI mBackgroundURI;
    /**
     * Static progress dialog shown by a Premium click and dismissed when getVideo's response
     * arrives, whatever its outcome.
     */
    public static ProgressDialog pd;
    /**
     * Advertising thresholds, set from the last element of the advertising response. Being static,
     * they keep earlier values when a later request fails or returns nothing.
     */
    public static float inicioApp = 0;
    public static float finApp = 0;
    public static float inicioVideo = 0;
    public static float finVideo = 0;
    /**
     * Static list of the items of every "video" category, filled by showPremiumCategory and split
     * into rows by category name in showPremium; it outlives the fragment until onDestroy clears
     * it.
     */
    public static ArrayList<VideoItem> listPremium = new ArrayList<VideoItem>();
    /**
     * Number of premium category requests still outstanding; the callback that brings it back to
     * zero starts showVideos.
     */
    private int pendingPremium;
    public static ArrayList<VideoItem> listVideo = new ArrayList<VideoItem>();
    public static ArrayList<VideoItem> listQueryVideo = new ArrayList<VideoItem>();
    /**
     * Playlist rows added by loadRows so far, compared with row ids in the paging check for video
     * cards.
     */
    private int playlistRows = 0;
    public static String color;
    public static String q;
    private CardPresenter cardPresenter;
    private boolean hasContent = false;
    /**
     * Playlist page token. It is empty before the first loadRows call, null while a request is
     * made, then set to the response's token, which is null after the last page.
     */
    private String nextPageToken = "";
    /**
     * Source of header ids. loadUploadVideos raises it once per upload item, then loadRows once
     * per playlist row, so ids are not row positions and may repeat.
     */
    private int cont = 0;
    private int contCategories = 0;
    private String channelId;
    private String channelName;
    private String logo_url;
    private int canalId;
    private int isPremium = 1;
    /**
     * Total playlist count reported by the last playlist page; used with emptyPlaylists to decide
     * whether more rows can still load.
     */
    private int totalResultsPlaylists;
    /**
     * Overwritten by whichever video request completes last, so it reflects only that response.
     */
    private int totalResultsVideos;
    /**
     * Playlists skipped by loadRows because they have no items or their thumbnail URL contains
     * "no_thumbnail".
     */
    private int emptyPlaylists = 0;
    private boolean hasPlaylists = true;
    private int nCategories = 0;
    private int emptyCategories = 0;
    private String packageName;
    /**
     * One list per fetched page or category group, searched by the click handler to find the list
     * sent with a VideoItem. A playlist read over several pages has several entries here.
     */
    public List<List<VideoItem>> listas = new ArrayList<List<VideoItem>>();
    /**
     * Transition options captured on a Premium click and used by getVideo when it opens the detail
     * screen.
     */
    private Bundle bundle;
    private String email = "";
    /**
     * Next-page token shared by loadVideos and loadPlaylistCategoryVideos; each callback sets it
     * from its own response and then reads it to decide whether to continue.
     */
    private String pageToken;
    private Premium selectedVideo;
    private List<Categories> categoriesList;
    private Categories[] aCategories;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    /**
     * Lists from premium, query and playlist-category rows only, not from uploads or channel
     * playlists; sent to SearchActivity when search is clicked.
     */
    public List<List<VideoItem>> listasPremium = new ArrayList<List<VideoItem>>();

    //ON ACTIVITY CREATED
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);

        try {
            // The bundled channel.json asset supplies the default canalId. If its text is not
            // valid JSON, canalId keeps its initial 0 and the intent fields are not read, yet
            // loading still goes on below through loadAdvertising.
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            //Get information from JSON
            canalId = getActivity().getIntent().getIntExtra("canalId", obj.getInt("canalId"));
            // A nonzero canalId, from the launching intent or else the bundled asset, means a
            // fixed channel whose details are fetched by loadChannel(). Zero means the channel data comes from the launching
            // intent.
            if(canalId != 0){
                loadChannel();

            }else{
                //Get information from intent
                Intent intent = getActivity().getIntent();
                channelId = intent.getStringExtra("channelId");
                canalId = intent.getIntExtra("canalId",0);
                channelName = intent.getStringExtra("channelName");
                color = intent.getStringExtra("color");
                logo_url = intent.getStringExtra("logo");
                Log.d(TAG, "CanalID:"+canalId);
                Log.d(TAG, "Channelid:"+channelId);
                Log.d(TAG, "ChannelName:"+channelName);
                Log.d(TAG, "Color:"+color);
                Log.d(TAG, "LOGO:"+logo_url);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Compared with Globals.PACKAGENAME to set the easytvapp flag sent with premium requests.
        packageName = getActivity().getApplicationContext().getPackageName();
        getAccountData getAccountData1 = new getAccountData();
        // Sent as the cuenta parameter of the premium category and video requests.
        email = getAccountData1.getEmailAddress(getActivity());

        // Must run before any selection, since updateBackground uses the manager and the display
        // metrics stored here.
        prepareBackgroundManager();
        setupUIElements();

        // Installed empty; every row is appended later from network callbacks.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);

        cardPresenter = new CardPresenter();
        // Registers listeners and prepares the entrance transition, which startEntranceTransition
        // later ends in loadChannel's failure path, loadUploadVideos or loadRows.
        loadFunctions();
        // With a fixed channel, loadChannel starts this once channelId is known.
        if (canalId == 0) loadAdvertising();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ON RESUME");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer discards a pending background change, so it cannot fire after the
        // fragment is gone.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
        // These lists are static and would otherwise carry items into the next instance of this
        // screen.
        MainFragment.listPremium.clear();
        MainFragment.listQueryVideo.clear();
        MainFragment.listVideo.clear();
    }

    /**
     * Returns true if some leanback launcher activity has a package name containing
     * Globals.APPNAME and a class name containing "Main"; the first match ends the search.
     */
    private boolean isLauncher() {
        boolean isLauncher = false;
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);

        List<ResolveInfo> mApps = pm.queryIntentActivities(intent, 0);
        Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));

        for (ResolveInfo info : mApps) {
            if (info.activityInfo.packageName.contains(Globals.APPNAME) && info.activityInfo.name.contains("Main")) {
                isLauncher = true;
                break;
            }
        }
        return isLauncher;
    }

    /**
     * Reads the whole channel.json asset as UTF-8: the buffer is sized from available() and filled
     * by one read. Returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("channel.json");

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
     * Listeners are registered first, then prepareEntranceTransition holds the entrance animation
     * until a later startEntranceTransition call.
     */
    private void loadFunctions() {
        setupEventListeners();
        prepareEntranceTransition();
    }

    /**
     * First step of the loading chain. It reads the ad thresholds for canalId, may show a
     * main-menu ad, then always calls loadNewCategories, even when the request fails.
     */
    private void loadAdvertising() {
        Ion.with(this)
                .load(Globals.API_BASE + "advertising/id_canal=" + canalId)
                .as(new TypeToken<ArrayList<Advertising>>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<ArrayList<Advertising>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Advertising> result) {
                        if (result != null) {
                            // Only the last element's values remain after the loop.
                            for (int i = 0; i < result.size(); i++) {
                                inicioApp = result.get(i).getInicio_App();
                                finApp = result.get(i).getFin_App();
                                inicioVideo = result.get(i).getInicio_Video();
                                finVideo = result.get(i).getFin_Video();
                            }
                        }
                        Random r = new Random();
                        // nextFloat gives a value in [0, 1), so inicioApp acts as a probability:
                        // with 0.25 an ad loads on about a quarter of calls, and with 0 only when
                        // the draw is exactly 0.
                        float nRandom = r.nextFloat();
                        if (nRandom <= inicioApp) {
                            ColorTvSdk.loadAd(Placements.MAIN_MENU);
                        }

                        loadNewCategories();

                    }
                });
    }

    /**
     * Fetches the channel record for a fixed canalId and turns its link into a YouTube channel id
     * before the chain continues.
     */
    private void loadChannel() {
        Log.d(TAG, "LOAD CHANNEL");
        Ion.with(this)
                .load(Globals.API_CONTENT + canalId)
                .as(new TypeToken<Canal>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<Canal>() {
                    @Override
                    public void onCompleted(Exception e, Canal result) {
                        // A failed request (no body, or an error body without link1) shows the
                        // screen without rows.
                        if (result == null || result.getLink1() == null) {
                            startEntranceTransition();
                            return;
                        }
                        channelId = result.getLink1();
                        channelName = result.getNombre();
                        color = result.getColor();
                        logo_url = result.getLogo_easy();
                        // Runs again so the fetched name and color reach the title and brand
                        // color; the first call ran before they were known.
                        setupUIElements();
                        if (channelId.contains("/user/")) {
                            // The last path segment of the link is the username. split drops
                            // trailing empty strings, so a trailing slash still yields it.
                            // Example: "x/user/abc" gives "abc".
                            String[] parts = result.getLink1().split("/");
                            String username = parts[parts.length - 1];
                            getYoutubeId(username);
                        } else if (channelId.contains("/channel/")) {
                            String[] parts = result.getLink1().split("/");
                            // Example: "x/channel/UC1" leaves channelId as "UC1". A link matching
                            // neither form is kept whole as channelId.
                            channelId = parts[parts.length - 1];
                            Log.d(TAG, "CHANNELID:" + channelId);
                        }
                        // The "/user/" case continues from getYoutubeId's callback instead, so
                        // loadAdvertising starts once on either path.
                        if (!channelId.contains("/user/")) loadAdvertising();
                    }
                });
    }

    /**
     * Resolves a YouTube username to a channel id with the channels endpoint, then continues the
     * chain with loadAdvertising whether or not the lookup succeeded.
     */
    private void getYoutubeId(final String username) {
        Log.d(TAG, "GET YOUTUBE ID");
        String url = Globals.API_CHANNELS + "?part=snippet&forUsername=" + username + "&key=" + Globals.YOUTUBE_API_KEY;
        Ion.with(this)
                .load(url)
                .as(new TypeToken<Channel>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<Channel>() {
                    @Override
                    public void onCompleted(Exception e, Channel result) {
                        // The id of the last item wins. An empty item list, or a failed request,
                        // leaves channelId as the link set by loadChannel().
                        if (result != null && result.getItems() != null) {
                            for (ChannelItems item : result.getItems()) {
                                channelId = item.getId();
                            }
                        }
                        loadAdvertising();
                    }
                });
    }

    /**
     * Fetches the backend's category list for the channel. A failed or empty response skips
     * straight to the uploads row.
     */
    private void loadNewCategories() {
        Log.d(TAG, "LOAD NEW CATEGORIES:" + Globals.API_BASE + "contenido_task/id_canal=" + canalId);
        Ion.with(this)
                .load(Globals.API_BASE + "contenido_task/id_canal=" + canalId)
                .as(new TypeToken<ArrayList<Categories>>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<ArrayList<Categories>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Categories> result) {
                        if (result != null) {
                            if (result.size() > 0) {
                                categoriesList = result;
                                loadContentCategory();
                            }else{
                                loadUploadVideos();
                            }
                        }else{
                            loadUploadVideos();
                        }
                    }
                });

    }

    private void loadNewContentCategory() {
        if (packageName == Globals.PACKAGENAME) {
        }
    }

    /**
     * Categories of type "video" are fetched first. The last of their callbacks calls showVideos(),
     * so it runs once. When there are none, it runs once from here.
     */
    private void loadContentCategory() {
        boolean hasPremium = false;
        Log.d(TAG, "CATEGORIES LIST:"+categoriesList.size());
        for (Categories category : categoriesList) {
            Log.d(TAG, "CATEGORIES LIST:"+category.getTipo());
            if(category.getTipo().equals("video")){
                pendingPremium++;
                showPremiumCategory(category);
                hasPremium = true;
            }
        }
        if (!hasPremium){
            showVideos();
        }
    }

    /**
     * Adds one row per category in list order without waiting for its contents, then starts the
     * uploads row. Categories of other types are skipped. Each row's adapter fills in as its own
     * request completes.
     */
    private void showVideos() {
        for (Categories category : categoriesList) {
            Log.d(TAG, "CATEGORIES LIST:" + category.getTipo());
             if (category.getTipo().equals(Globals.playlistType)) {
                showListCategory(category);
            } else if (category.getTipo().equals(Globals.queryType)) {
                showQueryCategory(category);
            } else if (category.getTipo().equals("video")) {
                // listPremium collects items from every "video" category; this row takes its own.
                showPremium(category.getNombre());
            }
        }
        loadUploadVideos();
    }

    /**
     * Builds a premium row synchronously from listPremium, keeping only items whose category name
     * matches. If two categories share a name, each of their rows shows the items of both.
     */
    private void showPremium(String name) {
        Log.d(TAG, "SHOW PREMIUM");
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
        HeaderItem header = new HeaderItem(name);
        for (VideoItem premium : listPremium) {
            if (name.equals(premium.getCatName()))
            listRowAdapter.add(premium);
        }
        mRowsAdapter.add(new ListRow(header, listRowAdapter));
    }

    private void showListCategory(final Categories cat) {

        String playlist = cat.getUrl();
        // The playlist id is the text after the last '='. Example: "...?list=PL9" gives "PL9".
        // With no '=', lastIndexOf gives -1, so the whole URL is used.
        final String playlistId = playlist.substring(playlist.lastIndexOf("=") + 1, playlist.length());
        Log.d(TAG, "PLAYLIST: " + playlistId);
        String nextPageToken = "";
        // The header id is cont as it stands when the category is shown, usually 0 because the
        // upload and playlist steps have not run yet.
        HeaderItem header = new HeaderItem(cont, cat.getNombre());
        mRowsAdapter.add(new ListRow(header, loadPlaylistCategoryVideos(playlistId, nextPageToken)));
    }

    /**
     * Adds the query row at once; loadQueryVideos returns its adapter empty and fills it when the
     * search completes.
     */
    private void showQueryCategory(Categories cat) {
        String query = cat.getUrl();
        Log.d(TAG, "QUERY: " + query);
        HeaderItem header = new HeaderItem(cont, cat.getNombre());
        mRowsAdapter.add(new ListRow(header, loadQueryVideos(cat)));
    }

    /**
     * Fetches a premium category's videos from the backend. The row itself is built later by
     * showPremium from listPremium; the adapter filled here is local to this method.
     */
    private void showPremiumCategory(final Categories cat){
        Log.d(TAG, "GET PREMIUM CATEGORY");
        boolean isEasyTv = false;
        // The easytvapp flag is true only when this app's package equals Globals.PACKAGENAME.
        if (Globals.PACKAGENAME.equals(packageName)) {
            isEasyTv = true;
        }
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
        String url = Globals.API_BASE + "categoria_task/id_canal=" + canalId + "&proveedor=" + cat.getProveedor() + "&id_Categoria=" + cat.getId() + "&cuenta=" + email + "&easytvapp=" + isEasyTv;
        Log.d(TAG, url);
        Ion.with(this)
                .load(url)
                .as(new TypeToken<ArrayList<Categories>>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<ArrayList<Categories>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Categories> result) {
                        if(result != null){
                        if(result.size()>0){
                            for(int i=0;i<result.size();i++){
                                // Each returned group becomes its own list in listas and
                                // listasPremium. Its videos are read as Premium and tagged with
                                // the requested category's id and name, so showPremium and the
                                // click handler can find them.
                                List<VideoItem> list = new ArrayList<VideoItem>();
                                Log.d(TAG, "VIDEOS:" + result.get(i).getVideos().size());
                                for(int j=0;j<result.get(i).getVideos().size();j++){
                                    Log.d(TAG, "VIDEO NAME:" + ((Premium) result.get(i).getVideos().get(j)).getName());
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setCatId(String.valueOf(cat.getId()));
                                    videoItem.setCatName(cat.getNombre());
                                    videoItem.setId(((Premium) result.get(i).getVideos().get(j)).getId());
                                    videoItem.setVideoId(String.valueOf(((Premium) result.get(i).getVideos().get(j)).getId()));
                                    videoItem.setTitle(((Premium) result.get(i).getVideos().get(j)).getName());
                                    videoItem.setImage(((Premium) result.get(i).getVideos().get(j)).getImage());
                                    videoItem.setDescription(((Premium) result.get(i).getVideos().get(j)).getDescription());
                                    videoItem.setPremium((Premium) result.get(i).getVideos().get(j));
                                    listPremium.add(videoItem);
                                    list.add(videoItem);
                                    listRowAdapter.add(videoItem);
                                }
                                listas.add(list);
                                listasPremium.add(list);
                            }
                        }
                        }
                        // Runs on success and on failure alike, so a failed category still lets
                        // the row-building step start.
                        if (--pendingPremium == 0) {
                            showVideos();
                        }
                    }
                });
    }

    /**
     * Starts a YouTube search for the category's URL text and returns the row adapter at once,
     * empty; the callback fills it.
     */
    private ArrayObjectAdapter loadQueryVideos(final Categories categories) {
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
        String query = null;
        try {
            // The query is URL-encoded before it goes into the request URL; the encoded form is
            // also stored in the SeeMoreQueries card.
            query = URLEncoder.encode(categories.getUrl(), "UTF-8");
        Log.d(TAG, "Query:" + query);
        } catch (UnsupportedEncodingException e1) {
            Log.d(TAG, e1.getMessage());
        }

        Log.d(TAG, "URL:" + Globals.API_SEARCH + "?part=snippet&order=relevance&q=" + query + "&type=video&maxResults=20&key=" + Globals.YOUTUBE_API_KEY);
        final String finalQuery = query;
        // Up to 50 results are requested in this search.
        Ion.with(this)
                .load(Globals.API_SEARCH + "?part=snippet&order=relevance&q=" + query + "&type=video&maxResults=50&key=" + Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<QueryVideo>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<QueryVideo>() {
                    @Override
                    public void onCompleted(Exception e, QueryVideo result) {
                        // A failed search leaves the row empty.
                        if (result == null || result.getPageInfo() == null) {
                            return;
                        }
                        List<VideoItem> list = new ArrayList<VideoItem>();
                        totalResultsVideos = result.getPageInfo().getTotalResults();
                        SeeMoreQueries sm = new SeeMoreQueries("Ver más", R.drawable.see_m, finalQuery);
                        for (QueryVideoItem item : result.getItems()) {

                            // Items without thumbnails are skipped, so the row can hold fewer
                            // cards than the results returned.
                            if (item.getSnippet().getThumbnails() != null) {

                                VideoItem videoItem = new VideoItem();
                                videoItem.setCatId(String.valueOf(categories.getId()));
                                videoItem.setCatName(categories.getNombre());
                                videoItem.setVideoId(item.getId().getVideoId());
                                videoItem.setTitle(item.getSnippet().getTitle());
                                videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                videoItem.setDescription(item.getSnippet().getDescription());
                                listRowAdapter.add(videoItem);
                                list.add(videoItem);
                            }
                        }
                        // A "Ver más" card ends the row when the search reports more than 20
                        // results. Example: totalResults 35 adds the card; 20 does not.
                        if(totalResultsVideos>20){
                        listRowAdapter.add(sm);
                        }
                        listas.add(list);
                        listasPremium.add(list);
                    }
                });
        return listRowAdapter;
    }

    /**
     * Builds the channel's uploads row, then starts loadRows for its playlists. With no channel
     * id, no items or a failed request, the chain ends here with startEntranceTransition.
     */
    private void loadUploadVideos() {
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

        Log.d(TAG, "LOAD UPLOAD VIDEOS:" + channelId);
        if (channelId != null && !channelId.isEmpty()) {
            // YouTube search restricted to the channel, first 20 videos.
            String url = Globals.API_SEARCH + "?part=snippet&channelId=" + channelId + "&maxResults=20&type=video&key=" + Globals.YOUTUBE_API_KEY;
            Log.d(TAG, "LOAD UPLOAD VIDEOS URL:" + url);
            Ion.with(this)
                    .load(url)
                    .as(new TypeToken<PlayListAllVideos>() {
                    })
                    .setCallback(new com.koushikdutta.async.future.FutureCallback<PlayListAllVideos>() {
                        @Override
                        public void onCompleted(Exception e, PlayListAllVideos allVideosResponse) {
                            List<VideoItem> list = new ArrayList<VideoItem>();
                            if (allVideosResponse != null && allVideosResponse.getPageInfo() != null) {
                                totalResultsVideos = allVideosResponse.getPageInfo().getTotalResults();
                                Log.d(TAG, "TOTAL RESULT:" + totalResultsVideos);

                                if (allVideosResponse.getItems().size() != 0) {
                                    for (AllVideosItem item : allVideosResponse.getItems()) {

                                        if (item.getSnippet().getThumbnails() != null) {

                                            VideoItem videoItem = new VideoItem();
                                            // The channel id serves as category id, so the click
                                            // handler can match these cards to this list.
                                            videoItem.setCatId(channelId);
                                            videoItem.setCatName("Allvideos");
                                            videoItem.setVideoId(item.getId().getVideoId());
                                            videoItem.setTitle(item.getSnippet().getTitle());
                                            videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                            videoItem.setDescription(item.getSnippet().getDescription());
                                            list.add(videoItem);
                                            listRowAdapter.add(videoItem);
                                        }
                                        // Counts every item, skipped ones included. With a full
                                        // page of 20 items cont reaches 20, so playlist rows from
                                        // loadRows get ids 20, 21 and so on; the paging check for
                                        // video cards compares ids with playlistRows using an
                                        // offset of 19 and a minimum of 21.
                                        cont++;
                                        Log.d(TAG, "CONT:" + cont);
                                    }
                                    // Example: 57 uploads reported adds a "Ver más" card that
                                    // opens the full uploads grid.
                                    if(totalResultsVideos>20) {
                                        SeeMoreAllVideos sm = new SeeMoreAllVideos("Ver más", R.drawable.see_m, channelId);
                                        listRowAdapter.add(sm);
                                    }
                                    listas.add(list);
                                    HeaderItem header = new HeaderItem(cont, "Vídeos subidos");
                                    mRowsAdapter.add(new ListRow(header, listRowAdapter));
                                    // Playlist loading starts only after the uploads row exists,
                                    // so the uploads row comes before the channel's playlist rows.
                                    loadRows();
                                } else {
                                    startEntranceTransition();
                                }

                            } else {
                                // A failed request ends the entrance transition like an empty page.
                                Log.d(TAG, "allVideosResponse NULL");
                                startEntranceTransition();
                            }
                        }
                    });
        } else {
            startEntranceTransition();
            Log.d(TAG, "ESTE CANAL NO TIENE LISTAS");
        }
    }

    /**
     * Requests one page of up to 20 channel playlists and adds a row for each one that is used.
     * Later pages are started by the selection listener.
     */
    private void loadRows() {

        String url = Globals.API_PLAYLIST + "?part=snippet,contentDetails&channelId=" + channelId + "&maxResults=20&key=" + Globals.YOUTUBE_API_KEY;
        // nextPageToken stays null until the response arrives, so the video-card trigger, which
        // needs a non-null token, cannot request the same page again meanwhile. On the first call
        // it is empty, which adds an empty pageToken parameter.
        if (nextPageToken != null) {

            url += "&pageToken=" + nextPageToken;
            nextPageToken = null;
        }
        Log.d(TAG, "URL:" + url);


        Ion.with(this)
                .load(url)
                .as(new TypeToken<Playlist>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<Playlist>() {
                    @Override
                    public void onCompleted(Exception e, Playlist result) {
                        if (result != null) {
                            if (result.getPageInfo() != null) {
                                // A null token from the last page stops further paging through the
                                // video-card trigger.
                                nextPageToken = result.getNextPageToken();
                                totalResultsPlaylists = result.getPageInfo().getTotalResults();
                                for (PlaylistItem item : result.getItems()) {

                                    // Skipped playlists raise emptyPlaylists, which lowers the
                                    // expected row count in the selection listener's paging check.
                                    if (item.getContentDetails().getItemCount() > 0 && !item.getSnippet().getThumbnails().getMedium().getUrl().contains("no_thumbnail")) {
                                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

                                        String nextPageToken = "";
                                        // The row's adapter is added empty and filled by
                                        // loadVideos when its requests complete.
                                        loadVideos(item.getId(), nextPageToken, listRowAdapter);
                                        Log.d(TAG, "Object Size:" + listRowAdapter.size());
                                        HeaderItem header = new HeaderItem(cont, item.getSnippet().getTitle());
                                        mRowsAdapter.add(new ListRow(header, listRowAdapter));
                                        playlistRows++;
                                        cont++;
                                    } else if (item.getContentDetails().getItemCount() > 0) {
                                        Log.d(TAG, "LISTA VACIA");
                                        emptyPlaylists++;
                                    } else {
                                        emptyPlaylists++;
                                    }

                                }
                                try {
                                    // The same adapter is set again; an IllegalArgumentException
                                    // from this call is logged and ignored.
                                    setAdapter(mRowsAdapter);
                                } catch (IllegalArgumentException iae) {
                                    Log.d("pete", iae.getMessage());
                                }
                                Log.d(TAG, "STARTENTRANCE");
                                // Called after every page, including one where no playlist was
                                // used.
                                startEntranceTransition();

                            }
                        }

                    }

                });
    }

    /**
     * Fills the given row adapter from one playlistItems page of up to 10 and may call itself with
     * the next token, so one row can take several requests. Returns the same adapter it was given.
     */
    private ArrayObjectAdapter loadVideos(String playlistId, String nextPageToken, final ArrayObjectAdapter listRowAdapter) {

        hasContent = false;

        Log.d(TAG, "URL:" + Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playlistId + "&maxResults=10&pageToken=" + nextPageToken + "&key=" + Globals.YOUTUBE_API_KEY);
        Ion.with(this)
                .load(Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playlistId + "&maxResults=10&pageToken=" + nextPageToken + "&key=" + Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<PlaylistVideo>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo result) {
                                // A failed request leaves the row as it is.
                                if (result == null || result.getPageInfo() == null) {
                                    return;
                                }
                                // The row's own cards, counted in its adapter, cap it at 10
                                // across pages.
                                pageToken = result.getNextPageToken();
                                totalResultsVideos = result.getPageInfo().getTotalResults();
                        List<VideoItem> list = new ArrayList<VideoItem>();
                        for (PlaylistVideoItem item : result.getItems()) {
                            if (item.getSnippet().getThumbnails() != null) {
                                hasContent = true;

                                VideoItem videoItem = new VideoItem();
                                // The playlist id is used as category id, matching the list the
                                // click handler looks for; each page's list is added to listas
                                // separately.
                                videoItem.setCatId(playlistId);
                                videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                videoItem.setTitle(item.getSnippet().getTitle());
                                videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                videoItem.setDescription(item.getSnippet().getDescription());
                                list.add(videoItem);
                                listRowAdapter.add(videoItem);
                                // Stops mid-page once the row holds exactly 10 cards. A row that
                                // already holds more than 10 never meets this test.
                                if (listRowAdapter.size() == 10) {
                                    break;
                                }
                            }
                        }
                                    listas.add(list);
                                    Log.d(TAG, "NUM VIDEOS:" + listRowAdapter.size());
                        Log.d(TAG, "nextPageToken:" + pageToken);
                                    // With fewer than 10 cards and another page available, the
                                    // next page is requested. With 10 cards and more pages left, a
                                    // SeeMoreUploads card ends the row. A null or empty token ends
                                    // the row as it is.
                                    if (pageToken != null) {
                                        if (listRowAdapter.size() < 10 && !pageToken.isEmpty()) {
                                            loadVideos(playlistId, pageToken, listRowAdapter);
                                        } else if (!pageToken.isEmpty()) {
                                            SeeMoreUploads sm = new SeeMoreUploads("Ver más", R.drawable.see_m, playlistId);
                                            listRowAdapter.add(sm);
                                        }
                                    }
                            }
                });


        return listRowAdapter;
    }

    /**
     * Loads a playlist category's first page of up to 20 into a new adapter, which is returned
     * empty at once.
     */
    private ArrayObjectAdapter loadPlaylistCategoryVideos(String playlistId, String nextPageToken) {

        hasContent = false;
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
        Ion.with(this)
                .load(Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playlistId + "&maxResults=20&pageToken=" + nextPageToken + "&key=" + Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<PlaylistVideo>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo result) {
                        // A failed request leaves the row as it is.
                        if (result == null) {
                            return;
                        }
                        pageToken = result.getNextPageToken();
                        if(result.getPageInfo()!=null) {
                        totalResultsVideos = result.getPageInfo().getTotalResults();
                        List<VideoItem> list = new ArrayList<VideoItem>();
                        for (PlaylistVideoItem item : result.getItems()) {

                                if (item.getSnippet().getThumbnails() != null) {
                                    hasContent = true;
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setCatId(playlistId);
                                    videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    list.add(videoItem);
                                    listRowAdapter.add(videoItem);
                                }
                            }
                            listas.add(list);
                            listasPremium.add(list);
                            // The token from this response is stored in pageToken. The
                            // SeeMoreUploads card is added only when the row holds more than 20 cards.
                            if (listRowAdapter.size() > 20) {
                                SeeMoreUploads sm = new SeeMoreUploads("Ver más", R.drawable.see_m, playlistId);
                                listRowAdapter.add(sm);
                            } else if (pageToken != null && !pageToken.isEmpty()) {
                                // Example: 20 cards and a token. The row is not over 20, so
                                // loadVideos adds the next page. Its stop at exactly 10 never
                                // matches from 20, so up to 10 more are added, and a "Ver más"
                                // card follows if yet another page remains.
                                loadVideos(playlistId, pageToken, listRowAdapter);
                            }
                        }
                    }
                });
        return listRowAdapter;
    }

    /**
     * Attaches the BackgroundManager to the activity window and records the display size, which
     * updateBackground uses as the image target size.
     */
    private void prepareBackgroundManager() {
        Log.d(TAG, "PrepareBackgroundManager");
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        // Set as Glide's error drawable in updateBackground.
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Called once at start and again by loadChannel when the channel record arrives; the title and
     * brand color reflect whatever channelName and color hold at that time.
     */
    private void setupUIElements() {
        setTitle(channelName);
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names, and throws
        // IllegalArgumentException for any other string.
        if (color != null) {
            setBrandColor(Color.parseColor(color));
        }

        // set search icon color
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));
    }

    /**
     * Search opens SearchActivity with the channel identity and listasPremium as it stands at
     * click time; clicks and selections go to the inner listener classes.
     */
    private void setupEventListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("channelId", channelId);
                intent.putExtra("canalId", canalId);
                intent.putExtra("channelName", channelName);
                // Passed as a Serializable extra, so its lists and items are written into the
                // intent.
                intent.putExtra("listas", (Serializable) listasPremium);
                startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());

    }

    /**
     * Fetches the full record of a clicked premium video from the backend, then opens
     * PremiumDetailsActivity with it.
     */
    private void getVideo(Premium premium) {
        Log.d(TAG, "GET VIDEO");
        boolean isEasyTv = false;
        if (Globals.PACKAGENAME.equals(packageName)) {
            isEasyTv = true;
        }
        String url = Globals.API_BASE + "video_task/id_canal=" + canalId + "&proveedor=" + premium.getProveedor() + "&id_Video=" + premium.getId() + "&cuenta=" + email + "&easytvapp=" + isEasyTv;
        Log.d(TAG, "GET VIDEO:" + url);
        Ion.with(this)
                .load(url)
                .as(new TypeToken<List<Premium>>() {
                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<List<Premium>>() {
                    @Override
                    public void onCompleted(Exception e, List<Premium> video) {
                        // Dismissed first, so the dialog closes whether or not the request
                        // succeeded.
                        pd.dismiss();
                        if (video != null) {
                            Log.d(TAG, "ON COMPLETED VIDEO: "+video.get(0).getName());
                            // Only the first element of the returned list is used; it is stored on
                            // the application object and also sent as an extra.
                            selectedVideo = video.get(0);
                            Intent intent = new Intent(getActivity(), PremiumDetailsActivity.class);
                            EasyApplication mApp = ((EasyApplication) getActivity().getApplication());
                            mApp.setSelectedVideo(selectedVideo);
                            intent.putExtra("video", selectedVideo);
                            intent.putExtra("channelId", canalId);
                            intent.putExtra("channelName", channelName);
                            intent.putExtra(Globals.LOGO_URL, logo_url);
                            // bundle holds the shared-element transition captured when the card
                            // was clicked.
                            getActivity().startActivity(intent, bundle);
                        }
                    }

                });
    }

    /**
     * Loads the image at uri with Glide, center-cropped, blurred with radius 2 and sized to the
     * display, and sets it as the window background when it is ready.
     */
    protected void updateBackground(String uri) {
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;

        Glide.with(getActivity())
                .load(uri)
                .centerCrop()
                .bitmapTransform(new BlurTransformation(getActivity().getApplicationContext(), 2))
                .error(mDefaultBackground)
                .into(new SimpleTarget<GlideDrawable>(width, height) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable>
                                                        glideAnimation) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
        // Each timer schedules a single task, so cancelling it here ends its thread once the
        // background has been requested.
        mBackgroundTimer.cancel();
    }


    /**
     * Delays background changes: any pending change is cancelled and a new one is scheduled after
     * BACKGROUND_UPDATE_DELAY. Example: moving over three cards within 300 ms loads only the third
     * card's image.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Picks the background image for the selected card by its type and, for some types, loads more
     * playlist rows when the selection reaches the end.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof PlaylistVideoItem) {

                mBackgroundURI = URI.create(
                        ((PlaylistVideoItem) item).getSnippet().getThumbnails().getMedium().getUrl());
                startBackgroundTimer();
                // Loads another playlist page when the rows so far, less the non-empty category
                // count, are fewer than the total playlists plus one less empty ones, and the
                // selected row's id equals the last row's index. Example: 30 playlists, 2 empty,
                // 21 rows and a row id of 20 give 21 < 29, so loadRows runs.
                if((mRowsAdapter.size()- (nCategories - emptyCategories) < (totalResultsPlaylists+1-emptyPlaylists)) && row.getId() == (mRowsAdapter.size() - 1)){
                    loadRows();
                }
            }
            if (item instanceof VideoItem) {

                // Premium-backed items use their image; others fall back to the medium thumbnail.
                // With neither, mBackgroundURI keeps its previous value and that image is loaded
                // again.
                if (((VideoItem) item).getImage() != null) {
                    mBackgroundURI = URI.create(
                            (((VideoItem) item).getImage()));
                } else if(((VideoItem) item).getThumbnails() != null){
                    mBackgroundURI = URI.create(
                            (((VideoItem) item).getThumbnails().getMedium().getUrl()));
                }
                startBackgroundTimer();
                Log.d(TAG, "totalResultsPlaylists:" + totalResultsPlaylists);
                Log.d(TAG, "nCategories:" + nCategories);
                Log.d(TAG, "emptyCategories:" + emptyCategories);
                Log.d(TAG, "emptyPlaylists:" + emptyPlaylists);
                Log.d(TAG, "mRowsAdapter:" + mRowsAdapter.size());
                Log.d(TAG, "row.getId():" + row.getId());
                Log.d(TAG, "Listas:" + listas.size());
                Log.d(TAG, "ACTUALLY PLAYLIST:" + playlistRows);
                // Paging trigger for video cards. Row ids come from cont, not from row positions,
                // so this compares the header id minus 19 with the number of playlist rows added
                // so far. Example: playlistRows 2 and a row id of 21 gives 21-19 = 2 and 21 >
                // 20, so more playlists load while nextPageToken is not null.
                if ((row.getId()-19) == playlistRows && nextPageToken!=null && row.getId()>20) {
                    Log.d(TAG, "RELOAD ROWS");
                    loadRows();
                }
            } else if (item instanceof Premium) {

                    mBackgroundURI = URI.create(
                            (((Premium) item).getImage()));
                startBackgroundTimer();
                // Same paging check as for PlaylistVideoItem cards.
                if((mRowsAdapter.size()- (nCategories - emptyCategories) < (totalResultsPlaylists+1-emptyPlaylists)) && row.getId() == (mRowsAdapter.size() - 1)){
                    loadRows();
                }
            } else if (item instanceof QueryVideoItem) {

                mBackgroundURI = URI.create(
                        ((QueryVideoItem) item).getSnippet().getThumbnails().getMedium().getUrl());
                startBackgroundTimer();
                Log.d(TAG, "ANOTHER ITEM");
            } else if (item instanceof Movie) {
                mBackgroundURI = URI.create(((Movie) item).getCardImageUrl());
                startBackgroundTimer();
            }

        }
    }


    /**
     * Dispatches a clicked card by its type. Premium is tested before VideoItem, and each content
     * branch records two statistics and two Countly views, one for the card and one for its row
     * header, before opening a screen.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Premium) {
                Premium video = (Premium) item;
                    Log.d(TAG, "Item: " + item.toString());
                Log.d(TAG, "PREMIUM: " + item.toString());
                Log.d(TAG, "Video: " + video.getName());
                // Non-cancelable progress dialog with a custom layout over a transparent window,
                // dismissed by getVideo's callback.
                pd = ProgressDialog.show(getActivity(), null, null, true, false);
                pd.setContentView(R.layout.progress_layout);
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Utils.videoCardStatistics(getActivity(), canalId, channelName, video.getName());
                Utils.playlistStatistics(getActivity(), canalId, channelName, row.getHeaderItem().getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent) + ": " + video.getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist) + ": " + row.getHeaderItem().getName());
                // Captured now, since the card's view is only at hand here; getVideo uses it after
                // the network response.
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getVideo(video);
            } else if (item instanceof PlaylistVideoItem) {
                PlaylistVideoItem video = (PlaylistVideoItem) item;
                Log.d(TAG, "Item: " + item.toString());

                Utils.videoCardStatistics(getActivity(), canalId, channelName, video.getSnippet().getTitle());
                Utils.playlistStatistics(getActivity(), canalId, channelName, row.getHeaderItem().getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent) + ": " + video.getSnippet().getTitle());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist) + ": " + row.getHeaderItem().getName());

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);

                // Shared-element transition from the card's main image under the name "hero"; the
                // cast requires itemViewHolder.view to be an ImageCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof AllVideosItem) {
                AllVideosItem video = (AllVideosItem) item;
                Log.d(TAG, "Item: " + item.toString());

                Utils.videoCardStatistics(getActivity(), canalId, channelName, video.getSnippet().getTitle());
                Utils.playlistStatistics(getActivity(), canalId, channelName, row.getHeaderItem().getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent) + ": " + video.getSnippet().getTitle());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist) + ": " + row.getHeaderItem().getName());

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("video", video);
                intent.putExtra(Globals.LIST, video);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof QueryVideoItem) {
                QueryVideoItem video = (QueryVideoItem) item;
                Log.d(TAG, "Item: " + item.toString());

                Utils.videoCardStatistics(getActivity(), canalId, channelName, video.getSnippet().getTitle());
                Utils.playlistStatistics(getActivity(), canalId, channelName, row.getHeaderItem().getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent) + ": " + video.getSnippet().getTitle());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist) + ": " + row.getHeaderItem().getName());

                Intent intent = new Intent(getActivity(), QueryDetailsActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);


                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;
                Log.d(TAG, "Item: " + item.toString());
                Log.d(TAG, "VideoItem: " + item.toString());

                Utils.videoCardStatistics(getActivity(), canalId, channelName, video.getTitle());
                Utils.playlistStatistics(getActivity(), canalId, channelName, row.getHeaderItem().getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent) + ": " + video.getTitle());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist) + ": " + row.getHeaderItem().getName());

                Log.d(TAG, "ID LISTA:" + video.getCatId());
                Log.d(TAG, "LISTAS SIZE:" + listas.size());
                // Finds the first list in listas whose first item has the clicked card's category
                // id. For a paged playlist that is the first page's list. If none matches, an
                // empty list is sent.
                List<VideoItem> listaSelected = new ArrayList<VideoItem>();
                for (int i = 0; i < listas.size(); i++) {
                    if (listas.get(i).size() > 0) {
                        Log.d(TAG, "LISTAS:" + listas.get(i).size());
                        Log.d(TAG, "LISTA CAT ID:" + listas.get(i).get(0).getCatId());
                        Log.d(TAG, "VIDEO CAT ID:" + video.getCatId());
                            if ((listas.get(i).get(0).getCatId().equals(video.getCatId()))) {
                            listaSelected = listas.get(i);

                            Log.d(TAG, "LISTA ENCONTRADA:" + listaSelected.size());


                            // Setting i to the end ends the loop at the first match.
                            i=listas.size();
                        }
                    }
                }
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra(Globals.VIDEO, video);
                    intent.putExtra(Globals.LIST, (Serializable) listaSelected);
                    intent.putExtra("channelId", canalId);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra(Globals.LOGO_URL, logo_url);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(),
                            ((ImageCardView) itemViewHolder.view).getMainImageView(),
                            "hero").toBundle();
                    startActivity(intent, bundle);
            } else if (item instanceof SeeMoreUploads) {
                SeeMoreUploads sm = (SeeMoreUploads) item;
                Log.d(TAG, "Item: " + item.toString());
                Log.d(TAG, "PlayListId: " + sm.getPlaylistId());
                // Opens the full playlist grid with the playlist id stored in the card and the row
                // header as its name.
                Intent intent = new Intent(getActivity(), VerticalGridUploadsActivity.class);
                intent.putExtra("playlistId", sm.getPlaylistId());
                intent.putExtra("playlistName", row.getHeaderItem().getName());
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);
                startActivity(intent);
            } else if (item instanceof SeeMoreQueries) {
                SeeMoreQueries sm = (SeeMoreQueries) item;
                Log.d(TAG, "Item: " + item.toString());
                Log.d(TAG, "Show more: " + sm.getTitle());
                Log.d(TAG, "Show more q: " + sm.getQuery());
                Intent intent = new Intent(getActivity(), VerticalGridQueriesActivity.class);
                // The query stored in the card was already URL-encoded by loadQueryVideos.
                intent.putExtra("query", sm.getQuery());
                intent.putExtra("categoryName", row.getHeaderItem().getName());
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);
                startActivity(intent);
            } else if (item instanceof SeeMoreAllVideos) {
                SeeMoreAllVideos sm = (SeeMoreAllVideos) item;
                Log.d(TAG, "Item: " + item.toString());
                Log.d(TAG, "Show more: " + sm.getTitle());
                Log.d(TAG, "channelId" + sm.getChannelId());

                Intent intent = new Intent(getActivity(), VerticalGridUploadsActivity.class);
                // isAllVideos is set and no playlist id is passed; the YouTube channel id comes
                // from the card.
                intent.putExtra("isAllVideos", true);
                intent.putExtra("playlistName", row.getHeaderItem().getName());
                intent.putExtra("channelId", canalId);
                intent.putExtra("canalId", sm.getChannelId());
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);
                startActivity(intent);
            } else {
                System.out.println("Error");
            }
        }
    }

    /**
     * Runs on the Timer's thread, so it posts to mHandler. The URI is read when the posted
     * runnable executes, so a change made after scheduling is still seen.
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBackgroundURI != null) {
                        updateBackground(mBackgroundURI.toString());
                    }
                }
            });
        }
    }


}
