/*
 * Shows search results for a query taken from the launching intent as a three-column Leanback grid
 * of video cards, fetched from the search API up to fifty at a time. onCreate reads the query,
 * category, channel id and channel name, then setupFragment builds the grid and calls loadVideos.
 * Its callback turns each result that has thumbnails into a VideoItem and appends it to both the
 * adapter and videoItems. Selecting a card restarts a 300 ms timer that blurs that card's image
 * into the window background and, near the end of the grid, asks loadVideos for the next page.
 * Clicking a card opens DetailsActivity with that video and every VideoItem loaded so far.
 */
package com.veltalin.free.voluteonfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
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

public class VerticalGridFragmentQueries extends androidx.leanback.app.VerticalGridFragment {
    private static final String TAG = "VerticalGridQuerys";
    /**
     * Total reported by the latest response's page info; the selection listener compares positions
     * against it to stop paging.
     */
    private int totalResults;

    private static final int NUM_COLUMNS = 3;

    private ArrayObjectAdapter mAdapter;

    private URI mBackgroundURI;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    private String query;
    private String categoryName;
	private String channelName;
    private int canalId;
    private Context ctx;
	/**
	 * The selection listener only loads while this is non-null, so clearing it when a request goes
	 * out also keeps a second load from starting while one is in flight.
	 */
	private String nextPageToken = null;
    /**
     * Count of results skipped for having no thumbnails, summed over every page loaded.
     */
    private int privateVideos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what the click listener passes to the statistics call.
        ctx = getActivity().getApplicationContext();
        privateVideos = 0;
        // Must exist before setupFragment runs, because the callback in loadVideos appends to it.
        videoItems = new ArrayList<>();
        Intent intent = getActivity().getIntent();
        query = intent.getStringExtra("query");
        categoryName = intent.getStringExtra("categoryName");
        // A missing extra gives 0.
        canalId = intent.getIntExtra("channelId",0);
        channelName = intent.getStringExtra("channelName");
        Log.d(TAG, "QUERY:" + query);
        prepareBackgroundManager();

        // Only a fresh start prepares the entrance transition; after recreation it is skipped, yet
        // setupFragment still posts startEntranceTransition.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setupFragment();
        setTitle(categoryName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending background update, so none runs after the fragment is
        // destroyed.
        if (mBackgroundTimer != null) {
        	Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }

    /**
     * Attaches the background manager to the activity window and records the display size, which
     * updateBackground uses as the target size of the blurred image.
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
        gridPresenter.setShadowEnabled(true);
        setGridPresenter(gridPresenter);

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                startEntranceTransition(); // Starts the entrance transition after a short delay.
            }
        };
        // The transition starts 500 ms after setup, whether or not the first page has arrived.
        handler.postDelayed(r, 500);

        // One adapter serves the fragment's whole life: every page appends to it, and setAdapter
        // receives this same object after each page.
        mAdapter = new ArrayObjectAdapter(new CardPresenter());
        loadVideos();
		setOnSearchClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VerticalGridFragmentQueries.this.getActivity(), SearchActivity.class);
				VerticalGridFragmentQueries.this.startActivity(intent);
			}
		});
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private List<VideoItem> videoItems;

    private void loadVideos() {
        // Each request asks for at most 50 video results ordered by relevance; a pending page
        // token is appended below.
        String url = Globals.API_SEARCH + "?part=snippet&order=relevance&q="+ query +"&type=video&maxResults=50&key=" + Globals.YOUTUBE_API_KEY;
		Log.d(TAG, "NEXTPAGETOKEN: " + nextPageToken);
        // The token is used once and then cleared, so the same page is never requested twice. It
        // stays null until the response supplies the next one, or a failed request gives it back,
        // and for good after the last page.
        final String pageToken = nextPageToken;
        // On the first call the token is still null, so the first page is requested.
        if(nextPageToken != null){
            url += ("&pageToken=" + nextPageToken);
			nextPageToken = null;
        }
		Log.d(TAG, "URL:"+url);

        Ion.with(this)
                .load(url)
                .as(new TypeToken<PlayListAllVideos>(){})
                .setCallback(new FutureCallback<PlayListAllVideos>() {
					@Override
					public void onCompleted(Exception e, PlayListAllVideos playListAllVideos) {
						// A failed request is logged and gives its page token back; the grid
						// keeps whatever it already shows.
						if (e == null) {
							try {
                                // Any exception while reading the response ends processing of this
                                // page in the catch below; cards appended before it stay, and the
                                // new token may already be stored.
                                totalResults = playListAllVideos.getPageInfo().getTotalResults();
								Log.d(TAG, "TOTAL RESULT: " + totalResults);

								// A null token here means the last page was reached, which stops
								// the selection listener from loading more.
								nextPageToken = playListAllVideos.getNextPageToken();

								Log.d(TAG,"NEXTPAGETOKEN: " + nextPageToken);
								Log.d(TAG, "VIDEOS RESULT SIZE: "+playListAllVideos.getItems().size());
								for (AllVideosItem allVideosItem : playListAllVideos.getItems()) {
                                    // Items without thumbnails are left out of the grid, logged
                                    // and counted.
                                    if(allVideosItem.getSnippet().getThumbnails() != null){
                                        // Copies id, title, thumbnails and description into the
                                        // VideoItem type that the grid and the details screen work
                                        // with.
                                        VideoItem videoItem = new VideoItem();
                                        videoItem.setVideoId(allVideosItem.getId().getVideoId());
                                        Log.d(TAG, "VIDEO ID: " + allVideosItem.getId().getVideoId());
                                        videoItem.setTitle(allVideosItem.getSnippet().getTitle());
                                        videoItem.setThumbnails(allVideosItem.getSnippet().getThumbnails());
                                        videoItem.setDescription(allVideosItem.getSnippet().getDescription());
                                        // Kept in two places: mAdapter drives the grid, while
                                        // videoItems is the list sent to DetailsActivity.
                                        videoItems.add(videoItem);
                                        mAdapter.add(videoItem);
                                    }
                                    else{
                                        Log.d(TAG, "PRIVATE VIDEO");
                                        privateVideos++;
                                    }
                                }
								setAdapter(mAdapter);
							} catch (Exception ex) {
								Log.d(TAG, "ERROR:" + ex);
							}
						} else {
						    Log.d(TAG, "ERROR:" + e);
						    nextPageToken = pageToken;
                        }
					}
                });
    }

    /**
     * Opens the details screen for a clicked VideoItem; other item types do nothing.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
        	Log.d(TAG, "Item: " + item);
            if (item instanceof VideoItem){

                VideoItem video = (VideoItem) item;
				Log.d(TAG, "Item: " + item.toString());

                Log.d(TAG, "VIDEO ID: " + video.getVideoId());
                // A statistics call and a Countly view, named from the channel string, channel id,
                // card-content string and title, are recorded before the activity starts.
                Utils.videoCardStatistics(ctx, canalId, channelName, video.getTitle());

                Countly.sharedInstance()
                    .recordView(getString(R.string.channel)+" "+canalId+", "+getString(R.string.cardContent)+" - "+video.getTitle());

				Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra(Globals.VIDEO, video);
                // Sends the full list loaded so far across all pages; videoItems is an ArrayList,
                // which is why the cast to Serializable holds.
                intent.putExtra(Globals.LIST, (Serializable) videoItems);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);

                // Shares the card's main image with DetailsActivity under the name hero; the cast
                // requires the presenter's card view to be an ImageCardView.
                Bundle bundle =
						ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    /**
     * Updates the background after a delay and triggers paging when focus nears the end of the
     * grid.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof PlaylistVideoItem) {
                PlaylistVideoItem playlistVideoItem = ((PlaylistVideoItem) item);
                mBackgroundURI = URI.create(playlistVideoItem.getSnippet().getThumbnails().getMedium().getUrl());
                startBackgroundTimer();
                int itemPosition = mAdapter.indexOf(item) + 1;
                int itemsDisplayed = mAdapter.size();
                if (itemPosition < itemsDisplayed && itemPosition >= (itemsDisplayed - 4) && itemsDisplayed < (totalResults - privateVideos)) {
                    loadVideos();
                }
                System.out.println("Total de la app: " + itemsDisplayed);
                System.out.println("Total de la API: " + totalResults);
            }
            else if(item instanceof VideoItem){
                VideoItem videoItem = ((VideoItem) item);
                // Prefers the item's own image, otherwise its medium thumbnail; if neither is set
                // the previous URI stays and the restarted timer reloads it.
                if(videoItem.getImage() != null)mBackgroundURI = URI.create(videoItem.getImage());
                else if(videoItem.getThumbnails().getMedium().getUrl() != null)mBackgroundURI = URI.create(videoItem.getThumbnails().getMedium().getUrl());
                startBackgroundTimer();

                // indexOf is zero-based, so adding one gives a 1-based position; with 50 cards,
                // positions 46 to 49 pass the window check, and position 50, the last card, fails
                // itemPosition < itemsDisplayed.
                int itemPosition = mAdapter.indexOf(item) + 1;
                // Example: 50 cards shown, a token pending and totalResults 300; selecting
                // position 47 loads, since 47 is inside the window and 47 + 4 = 51 < 300.
                int itemsDisplayed = mAdapter.size();
				Log.d(TAG, "Total de la app: " + itemsDisplayed);
				Log.d(TAG, "Total de la API: " + totalResults);
				Log.d(TAG, "POSITION: " + itemPosition);

                // Load the next page when one of the last items is selected
                if (itemPosition < itemsDisplayed && itemPosition >= (itemsDisplayed - 4) && nextPageToken != null && (itemPosition + 4)< totalResults) {
                	Log.d(TAG, "RECARGO NUEVOS VIDEOS");
                    loadVideos();
                }
            }
        }
    }

    /**
     * Loads the URI with Glide, center-cropped to the display size with a blur of radius 2,
     * falling back to the default background on error, and hands the drawable to the
     * BackgroundManager. Cancelling the timer afterwards ends it once its single task has run.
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
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
        mBackgroundTimer.cancel();
    }

    private Drawable mDefaultBackground;
    private Timer mBackgroundTimer;
    private final Handler mHandler = new Handler();
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    /**
     * Each selection cancels the pending timer and schedules a fresh one, so during fast scrolling
     * only the card still selected after 300 ms changes the background.
     */
    private void startBackgroundTimer() {
        if (mBackgroundTimer != null) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Runs on the Timer's own thread, so it posts to mHandler, which belongs to the thread that
     * built the fragment, before touching Glide or the background.
     */
    private class UpdateBackgroundTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Null until a selection has set a URI.
                    if (mBackgroundURI != null) {
                        updateBackground(mBackgroundURI.toString());
                    }
                }
            });
        }
    }
}
