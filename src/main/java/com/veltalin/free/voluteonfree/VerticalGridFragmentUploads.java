/*
 * Shows the items of one playlist as a three-column grid of cards, fetched from the playlist-items
 * API up to fifty at a time. The playlist id and name, channel id and channel name come from the
 * launching intent. setupFragment installs the grid and calls loadVideos, whose callback appends
 * each item that has thumbnails to the adapter and notifies the fragment host that data is ready.
 * Selecting a card restarts a 300 ms timer that blurs its medium thumbnail into the background
 * and, near the end of the grid, loads the next page. Clicking a card records statistics and opens
 * DetailsActivity with the item copied into a VideoItem.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import ly.count.android.sdk.Countly;

public class VerticalGridFragmentUploads extends GridFragment {
    private static final String TAG = "VerticalGridFragment";
    private static final int NUM_COLUMNS = 3;

    private ArrayObjectAdapter mAdapter;
    private String playlistId;
	/**
	 * Total from the latest response's page info; together with privateVideos it gives how many
	 * cards the grid can ever hold.
	 */
	private int totalResults;
	/**
	 * Null before the first response and while a request is pending; the selection listener needs
	 * it non-null, so a running load is never started a second time.
	 */
	private String nextPageToken;
	private String playlistName;
	private int canalId;
	private String channelName;
	private Context ctx;
	/**
	 * Items skipped for lacking thumbnails; subtracting them from totalResults gives the number of
	 * cards the grid can reach.
	 */
	private int privateVideos;
    private URI mBackgroundURI;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		privateVideos = 0;
		ctx = getActivity().getApplicationContext();
        Intent intent = getActivity().getIntent();
        playlistId = intent.getStringExtra("playlistId");
        playlistName = intent.getStringExtra("playlistName");
        // Read under the key canalId, defaulting to 0 when absent.
        canalId = intent.getIntExtra("canalId", 0);
        channelName = intent.getStringExtra("channelName");
        prepareBackgroundManager();
        setOnItemViewClickedListener(new VerticalGridFragmentUploads.ItemViewClickedListener());
        setupFragment();
    }

    /**
     * onCreate overwrites playlistId from the intent, so only a call made after onCreate affects
     * later requests; cards already loaded stay in the adapter.
     */
    public void setPlayListId(String idPlayList){
        playlistId = idPlayList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending background update once the fragment is destroyed.
        if (mBackgroundTimer != null) {
			Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }

    /**
     * Attaches the background manager to the window and records the display size used to size the
     * blurred background.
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
        setGridPresenter(gridPresenter);
        // Created before loadVideos, because both the token check and the request callback use it.
        mAdapter = new ArrayObjectAdapter(new CardPresenter());
        loadVideos();
        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new CardPresenter());
        HeaderItem header = new HeaderItem(0, "Título");
        mRowsAdapter.add(new ListRow(header, mAdapter));
        setOnItemViewClickedListener(new VerticalGridFragmentUploads.ItemViewClickedListener());
        setOnItemViewSelectedListener(new VerticalGridFragmentUploads.ItemViewSelectedListener());
    }

    private void loadVideos() {
        // Each request asks for at most 50 items of the playlist named by playlistId.
        String url = Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playlistId + "&maxResults=50&key=" + Globals.YOUTUBE_API_KEY;
        // A page token is appended only once the adapter holds more than one item, so the first
        // request always fetches the first page. The token is then cleared until the response
        // supplies the next one, or a failed request gives it back.
        final String pageToken = nextPageToken;
        if (mAdapter.size() > 1 && nextPageToken != null && !nextPageToken.isEmpty()) {
        	url += ("&pageToken=" + nextPageToken);
			nextPageToken = null;
        }
        Ion.with(this)
                .load(url)
                .as(new TypeToken<PlaylistVideo>(){})
                .setCallback(new FutureCallback<PlaylistVideo>() {
					@Override
					public void onCompleted(Exception e, PlaylistVideo playlistVideo) {
						try{
            				// When the request fails, playlistVideo is null, so this first
            				// dereference throws and control moves to the catch block.
            				totalResults = playlistVideo.getPageInfo().getTotalResults();

        					// A null token marks the last page and stops further loads from the
        					// selection listener.
        					nextPageToken = playlistVideo.getNextPageToken();

							for (PlaylistVideoItem playlistVideoItem: playlistVideo.getItems()) {
								// Items without thumbnails are counted instead of shown; the click
								// and selection paths read the thumbnails, so only items that have
								// them reach the grid.
								if(playlistVideoItem.getSnippet().getThumbnails() != null)
									mAdapter.add(playlistVideoItem);
								else
									privateVideos++;
							}
							setAdapter(mAdapter);
        					// notifyDataReady is also called in the catch block, so the host is
        					// notified however the request ends.
        					getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
						}catch(Exception ex){
							// Nothing more to show; a request that got no response gives its
							// page token back, so the page can be asked for again.
							Log.d(TAG, "Error:" + (e != null ? e : ex));
							if (playlistVideo == null) nextPageToken = pageToken;
							getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
						}
					}
                });
    }

    /**
     * Handles clicks on playlist items only; any other item type is ignored.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof PlaylistVideoItem){
                PlaylistVideoItem playlistVideoItem = (PlaylistVideoItem) item;

				// Records both the video card and the playlist, once through Utils and once as two
				// Countly views.
				Utils.videoCardStatistics(ctx, canalId, channelName, playlistVideoItem.getSnippet().getTitle());
				Utils.playlistStatistics(ctx, canalId, channelName, playlistName);

				Countly.sharedInstance()
						.recordView(getString(R.string.channel) +" "+canalId+", "+getString(R.string.cardContent)+" - "+playlistVideoItem.getSnippet().getTitle());
				Countly.sharedInstance()
						.recordView(getString(R.string.channel) +" "+canalId+", "+getString(R.string.playlist)+" - "+playlistName);

				Log.d(TAG, "Item: " + item.toString());
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The details screen reads the clicked item as a VideoItem, with an empty list.
                VideoItem video = new VideoItem();
                // The playlist item's resource id carries the video id that the details screen
                // plays.
                video.setVideoId(playlistVideoItem.getSnippet().getResourceId().getVideoId());
                video.setTitle(playlistVideoItem.getSnippet().getTitle());
                video.setThumbnails(playlistVideoItem.getSnippet().getThumbnails());
                video.setDescription(playlistVideoItem.getSnippet().getDescription());
                intent.putExtra(Globals.VIDEO, video);
                intent.putExtra(Globals.LIST, new ArrayList<VideoItem>());
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);

                // Shares the card's main image under the name hero; the cast requires the card
                // view to be an ImageCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    /**
     * Sets the background from the selected card and loads the next page when focus reaches one of
     * the last cards.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof PlaylistVideoItem) {
                PlaylistVideoItem playlistVideoItem = ((PlaylistVideoItem) item);
                mBackgroundURI = URI.create(playlistVideoItem.getSnippet().getThumbnails().getMedium().getUrl());
                startBackgroundTimer();
                // Example: with 50 cards, a token pending, totalResults 120 and 3 private items,
                // selecting position 47 loads, since 47 lies in 46 to 49 and 50 < 117; once 117
                // cards are shown the last condition fails and paging stops.
                int itemPosition = mAdapter.indexOf(item) + 1;
                int itemsDisplayed = mAdapter.size();
                // Load the next page when one of the last items is selected
                if (itemPosition < itemsDisplayed && itemPosition >= (itemsDisplayed - 4) && nextPageToken != null && itemsDisplayed < (totalResults - privateVideos)) {
                    loadVideos();
                }
	            Log.d(TAG, "Total de la app: " + itemsDisplayed);
	            Log.d(TAG, "Total de la API: " + totalResults);
            }
        }
    }

    /**
     * Fetches the URI with Glide, center-cropped to the display size and blurred at radius 2,
     * using the default background on error, and sets it on the BackgroundManager; the timer is
     * then cancelled because its one task has run.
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
     * Restarting on every selection means only the card still focused after 300 ms changes the
     * background.
     */
    private void startBackgroundTimer() {
        if (mBackgroundTimer != null) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Runs on the Timer's thread and posts to mHandler, so the background work happens on the
     * thread that created the fragment.
     */
    private class UpdateBackgroundTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Null until a selection has stored a thumbnail URI.
                    if (mBackgroundURI != null) {
                        updateBackground(mBackgroundURI.toString());
                    }
                }
            });
        }
    }
}
