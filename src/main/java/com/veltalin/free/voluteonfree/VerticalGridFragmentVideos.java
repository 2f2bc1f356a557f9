/*
 * Shows the videos of one playlist, or the uploads found for one channel, as a three-column
 * Leanback grid of cards, fetched from the YouTube Data API fifty at a time. onCreate reads the
 * Intent extras, then setupFragment picks loadVideos or loadUploadVideos. Each response callback
 * appends VideoItem cards to mAdapter and videoItems and stores totalResults and nextPageToken.
 * Selecting a card near the end of the grid requests the next page with that token, and also sets
 * mBackgroundURI and restarts a 300 ms timer whose task blurs that image into the window
 * background. Clicking a card records statistics and opens DetailsActivity with a shared-element
 * transition.
 */
package com.veltalin.free.voluteonfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.AllVideosItem;
import com.veltalin.free.voluteonfree.model.PlayListAllVideos;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import ly.count.android.sdk.Countly;

/*
 * VerticalGridFragment shows a grid of videos
 */
public class VerticalGridFragmentVideos extends androidx.leanback.app.VerticalGridFragment {
    private static final String TAG = "VerticalGridFragment";

    private static final int NUM_COLUMNS = 3;
    private Context ctx;
    private String playlistId;
    private String playlistName;
    /**
     * Total reported by the API's pageInfo for the current list; rewritten on each successful
     * response and compared with the card count to decide whether another page exists.
     */
    private int totalResults;
    private ArrayObjectAdapter mAdapter;
    /**
     * Token for the next page; null before the first response and while a request that sent it is
     * in flight, since the loaders clear it when they use it.
     */
    private String nextPageToken;
    /**
     * Holds the same VideoItems as mAdapter, in the same order; the whole list is passed to
     * DetailsActivity when a VideoItem card is clicked.
     */
    private List<VideoItem> videoItems;
    /**
     * Numeric id from the Intent's "channelId" extra, used only in statistics and passed on to
     * DetailsActivity.
     */
    private int canalId;
    private String channelName;
    /**
     * Filled from the Intent's "canalId" string extra; it is the channel id sent in the upload
     * search request.
     */
    private String channelId;
    /**
     * Chooses loadUploadVideos over loadVideos, both at start and when paging.
     */
    private boolean isAllVideos;

    private DisplayMetrics mMetrics;
    private Drawable mDefaultBackground;
    /**
     * Holds at most one pending background update; startBackgroundTimer replaces it on each
     * selection.
     */
    private Timer mBackgroundTimer;
    private BackgroundManager mBackgroundManager;
    /**
     * Image of the last selected card, read later by UpdateBackgroundTask.
     */
    private URI mBackgroundURI;
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * the timer task uses it to leave the Timer thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Playlist entries skipped for having no thumbnails; loadVideos adds to it and the
     * PlaylistVideoItem paging check subtracts it from totalResults. It is never reset.
     */
    private int privateVideos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = getActivity().getApplicationContext();
        videoItems = new ArrayList<>();

        // The string extra keyed "canalId" fills channelId and the int extra keyed "channelId"
        // fills canalId; a missing int gives 0 and a missing boolean selects the playlist loader.
        Intent intent = getActivity().getIntent();

        playlistId = intent.getStringExtra("playlistId");
        playlistName = intent.getStringExtra("playlistName");
        channelId = intent.getStringExtra("canalId");
        canalId = intent.getIntExtra("channelId", 0);
        channelName = intent.getStringExtra("channelName");
        isAllVideos = intent.getBooleanExtra("isAllVideos",false);
        Log.d(TAG,"PLAYLISTID:"+playlistId);

        // Must run before any card is selected, because updateBackground reads mMetrics and
        // mBackgroundManager set here.
        prepareBackgroundManager();

        // Prepared only on a fresh start; setupFragment starts it 500 ms later, and
        // loadUploadVideos also starts it at once when there is no channel id.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setupFragment();

        setTitle(playlistName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Timer.cancel drops any task not yet run, so no new background update is posted after the
        // fragment is destroyed.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }

    /**
     * Attaches the window's BackgroundManager and records the display size, which updateBackground
     * uses as the target size of the blurred image.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));

        setGridPresenter(gridPresenter);

        // Ends the entrance transition 500 ms later whether or not any page has arrived yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceTransition();
            }
        },500);

        // mAdapter must exist before the loader is called, since both loaders read its size to
        // decide on the page token and add cards to it.
        mAdapter = new ArrayObjectAdapter(new CardPresenter());

        if (isAllVideos){
            loadUploadVideos();
        }else {
            loadVideos();
        }

        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new CardPresenter());
        HeaderItem header = new HeaderItem(0, "Título");
        mRowsAdapter.add(new ListRow(header, mAdapter));

        setOnSearchClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // Sets the click and selection listeners.
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void loadUploadVideos() {
        ArrayObjectAdapter adapter= new ArrayObjectAdapter(new CardPresenter());
        Log.d(TAG,"LOAD UPLOAD VIDEOS:"+canalId);
        // An empty channelId skips the request and only ends the entrance transition, so the grid
        // stays empty.
        if (!channelId.isEmpty()) {
            // Search endpoint filtered to this channel and type=video, at most 50 results per
            // page.
            String url = Globals.API_SEARCH + "?part=snippet&channelId=" + channelId + "&maxResults=50&type=video&key=" + Globals.YOUTUBE_API_KEY;
            // The token is sent only once the first page is in the adapter, and it is cleared so
            // it is used once; the response callback stores the token for the page after, and a
            // failed request gives it back.
            final String pageToken = nextPageToken;
            if (mAdapter.size() > 1 && nextPageToken != null && !nextPageToken.isEmpty()) {
                url += "&pageToken=" + nextPageToken;
                nextPageToken = null;
            }
            Log.d(TAG, "LOAD UPLOAD VIDEOS URL:" + url);
            Ion.with(getActivity())
                    .load(url)
                    .as(new TypeToken<PlayListAllVideos>() {
                    })
                    .setCallback(new FutureCallback<PlayListAllVideos>() {
                        @Override
                        public void onCompleted(Exception e, PlayListAllVideos allVideosResponse) {
                            List<VideoItem> videoItemList = new ArrayList<VideoItem>();
                            // An error answer parses with no page info, and is a failure too.
                            if (allVideosResponse != null && allVideosResponse.getPageInfo() != null) {
                                totalResults = allVideosResponse.getPageInfo().getTotalResults();
                                nextPageToken = allVideosResponse.getNextPageToken();
                                // An empty page adds no cards and skips setAdapter, though
                                // totalResults and the token are still updated.
                                if (allVideosResponse.getItems().size() != 0) {
                                    for (AllVideosItem item : allVideosResponse.getItems()) {
                                        // Results without thumbnails are skipped; unlike
                                        // loadVideos, they are not counted in privateVideos.
                                        if (item.getSnippet().getThumbnails() != null) {
                                            VideoItem videoItem = new VideoItem();
                                            // Only upload cards get catId and catName; playlist
                                            // cards leave them unset.
                                            videoItem.setCatId(channelId);
                                            videoItem.setCatName("Allvideos");
                                            videoItem.setVideoId(item.getId().getVideoId());
                                            videoItem.setTitle(item.getSnippet().getTitle());
                                            videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                            videoItem.setDescription(item.getSnippet().getDescription());

                                            videoItems.add(videoItem);
                                            mAdapter.add(videoItem);
                                        }
                                    }
                                    // The same adapter is set again after each page; it now holds
                                    // the earlier cards plus the new ones.
                                    setAdapter(mAdapter);
                                }
                            }else{
                                Log.d(TAG,"allVideosResponse NULL: " + e);
                                nextPageToken = pageToken;
                            }
                        }
                    });
        }else{
            startEntranceTransition();
            Log.d(TAG,"ESTE CANAL NO TIENE LISTAS");
        }

    }

    /**
     * Requests one page of playlist items for playlistId and appends the items that have
     * thumbnails, using the same single-use token rule as loadUploadVideos.
     */
    private void loadVideos(){

        String url = Globals.API_PLAYLISTITEM+"?part=snippet&playlistId=" + playlistId + "&maxResults=50&key="+Globals.YOUTUBE_API_KEY;
        // Kept so a request that gets no response can give the token back for a later retry.
        final String pageToken = nextPageToken;
        if(mAdapter.size()>1 && nextPageToken != null && !nextPageToken.isEmpty()) {
            url += "&pageToken=" + nextPageToken;
            nextPageToken = null;
        }
        Ion.with(this)
                .load(url)
                .as(new TypeToken<PlaylistVideo>() {})
                .setCallback(new FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo playlistVideo) {
                        // Any failure, including a null response, is caught and logged here; no
                        // cards are added, and a request that got no response gives its page
                        // token back.
                        try {
                            totalResults = playlistVideo.getPageInfo().getTotalResults();
                            nextPageToken = playlistVideo.getNextPageToken();
                            for (PlaylistVideoItem item : playlistVideo.getItems()){
                                if(item.getSnippet().getThumbnails() != null) {
                                    VideoItem videoItem = new VideoItem();
                                    // For playlist items the video id comes from
                                    // snippet.resourceId, not from the item id logged below.
                                    videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                    Log.d(TAG,"VIDEO ID: "+item.getId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());

                                    videoItems.add(videoItem);
                                    mAdapter.add(videoItem);
                                }else{
                                    privateVideos++;
                                }
                            }
                            setAdapter(mAdapter);
                        } catch (Exception e1) {
                            Log.d(TAG, "Error:" + (e != null ? e : e1));
                            if (playlistVideo == null) nextPageToken = pageToken;
                        }
                    }
                });

    }

    /**
     * Loads uri with Glide, center-crops it to the display size, blurs it with radius 2 and, once
     * ready, sets it as the window background through BackgroundManager.
     */
    protected void updateBackground(String uri) {
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;

        Glide.with(getActivity())
                .load(uri)
                .centerCrop()
                .bitmapTransform( new BlurTransformation(getActivity().getApplicationContext(), 2))
                .error(mDefaultBackground)
                .into(new SimpleTarget<GlideDrawable>(width, height) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable>
                            glideAnimation) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
        // The one-shot timer has already fired when this runs, so cancelling it only releases its
        // thread; startBackgroundTimer makes a new Timer for the next selection.
        mBackgroundTimer.cancel();
    }

    /**
     * Debounces background changes: each selection cancels the pending task and schedules a new
     * one 300 ms out, so when cards are selected 100 ms apart only the last one's image is loaded.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Runs on the Timer's thread and hands the work to mHandler, so Glide and BackgroundManager
     * are called on the fragment's thread; mBackgroundURI is read when the posted runnable runs,
     * not when the timer was scheduled.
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

    /**
     * Both card types record the same two statistics views, for the card title and for the
     * playlist, and open DetailsActivity with the card image as the shared element named "hero".
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof PlaylistVideoItem) {
                PlaylistVideoItem video = (PlaylistVideoItem) item;
                Log.d(TAG,"Item: " + item.toString());

                //Estadisticas
                Utils.videoCardStatistics(ctx,canalId,channelName,video.getSnippet().getTitle());
                Utils.playlistStatistics(ctx,canalId,channelName,playlistName);
                Countly.sharedInstance().recordView(
                        getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent)+" - "+ video.getSnippet().getTitle());

                Countly.sharedInstance().recordView(
                        getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist)+" - "+ playlistName);

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // This branch passes the video under the key "video" and sends no list.
                intent.putExtra("video", video);
                intent.putExtra("channelId",canalId);
                intent.putExtra("channelName",channelName);

                // The cast assumes the card view from CardPresenter is an ImageCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;
                Log.d(TAG,"Item: " + item.toString());

                //Estadisticas
                Utils.videoCardStatistics(ctx,canalId,channelName,video.getTitle());
                Utils.playlistStatistics(ctx,canalId,channelName,playlistName);
                Countly.sharedInstance().recordView(
                        getString(R.string.channel) + " " + canalId + ", " + getString(R.string.cardContent)+" - "+ video.getTitle());

                Countly.sharedInstance().recordView(
                        getString(R.string.channel) + " " + canalId + ", " + getString(R.string.playlist)+" - "+ playlistName);

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // Here the keys come from Globals and the full loaded list goes along; the
                // Serializable cast relies on videoItems being the ArrayList made in onCreate.
                intent.putExtra(Globals.VIDEO, video);
                intent.putExtra(Globals.LIST,(Serializable) videoItems);
                intent.putExtra("channelId",canalId);
                intent.putExtra("channelName",channelName);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    /**
     * Points the background at the focused card's image and fetches the next page when focus nears
     * the end of the loaded cards.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder, Object item,
                RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof PlaylistVideoItem) {
                PlaylistVideoItem video = (PlaylistVideoItem) item;

                mBackgroundURI = URI.create(video.getSnippet().getThumbnails().getMedium().getUrl());
                startBackgroundTimer();

                // positionOfVideo becomes 1-based, so a page is requested for the fifth-last
                // through second-last cards but not the last: with 50 cards, indexes 45 to 48
                // trigger it.
                int positionOfVideo = mAdapter.indexOf(item);
                positionOfVideo++;
                int totalVideosApp = mAdapter.size();

                if (positionOfVideo < totalVideosApp && positionOfVideo >= (totalVideosApp - 4)) {
                    // Playlist cards page on counts alone: loading goes on while fewer cards are
                    // shown than totalResults minus the skipped items.
                    if(totalVideosApp < (totalResults-privateVideos) ){
                        if (isAllVideos){
                            loadUploadVideos();
                        }else{
                            loadVideos();
                        }
                    }
                }
                System.out.println("Total de la app: "+totalVideosApp);
                System.out.println("Total de la API: "+totalResults);

            } else if (item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;

                // If neither image is present, mBackgroundURI keeps the previous card's value and
                // the restarted timer reapplies it.
                if(video.getImage() != null){
                    mBackgroundURI = URI.create(video.getImage());
                }else if (video.getThumbnails().getMedium().getUrl() != null) {
                    mBackgroundURI = URI.create(video.getThumbnails().getMedium().getUrl());
                }
                startBackgroundTimer();

                int positionOfVideo = mAdapter.indexOf(item);
                positionOfVideo++;
                int totalVideosApp = mAdapter.size();
                Log.d(TAG,"Total de la app: "+totalVideosApp);
                Log.d(TAG,"Total de la API: "+totalResults);
                Log.d(TAG,"POSITION: "+positionOfVideo);


                if (positionOfVideo < totalVideosApp && positionOfVideo >= (totalVideosApp - 4)) {
                    // The token check also blocks repeat requests while one is in flight, since
                    // the loaders clear the token when they send it. Example: 50 cards,
                    // totalResults 120, focus on index 46 gives position 47, which is in range,
                    // and 51 < 120, so the next page loads.
                    if(nextPageToken != null && positionOfVideo+4 < totalResults){
                        Log.d(TAG,"RECARGO NUEVOS VIDEOS");
                        if (isAllVideos){
                            loadUploadVideos();
                        }else{
                            loadVideos();
                        }
                    }
                }
                System.out.println("Total de la app: "+totalVideosApp);
                System.out.println("Total de la API: "+totalResults);
            }
        }
    }

}
