/*
 * Shows a details screen for one video taken from the launching intent, with a play or buy action,
 * a row of the videos in the same list, and a screen-sized background image. onCreate reads the
 * intent extras into static fields, works out the next video, and builds the adapter and rows.
 * When the intent asks for playlist playback, onCreate also starts playback or the buy dialog at
 * once. Playback goes to the YouTube player intent, to ReproductorActivity, or to an ad load, and
 * flags in Globals record which one happened. On every resume after the first, onResume reads
 * those flags to show an end ad or a five-second next-up dialog, and that dialog relaunches this
 * screen for the next video with playback on.
 */
package com.veltalin.free.voluteonfree;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.Placements;
import com.google.android.youtube.player.YouTubeIntents;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.io.Serializable;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

public class VideoDetailsFragment extends DetailsFragment {
    private static final String TAG = "VideoDetailsFragment";
    private static final String TAGVIDEO = "VideoTag";
    /**
     * Action ids, used both as the id checked in the action click listener and as the key in the
     * overview row's SparseArrayObjectAdapter.
     */
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_BUY = 2;
    /**
     * Application context set in onCreate; playVideo and playPremium build player intents and
     * toasts from it, so they do not depend on the fragment's activity.
     */
    public static Context ctx;

    /**
     * These fields are static so the static nested dialog classes can read them. Every instance of
     * this fragment shares them, and each onCreate overwrites them; onResume puts back this
     * screen's video, list and next item, which a details screen opened over it has replaced.
     */
    private static int channelId;
    private static String logo_url;
    private static String channelName;
    public static VideoItem videoItem;
    public static PlaylistVideoItem mSelectedVideo;
    private static List<VideoItem> videoItemList;
    private static VideoItem nextVideoItem;

    /**
     * Background state set up by prepareBackgroundManager; updateBackground uses the manager, the
     * default drawable and the metrics, so that method must run first.
     */
    private BackgroundManager mBackgroundManager;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    /**
     * True when the launching intent carried Globals.ISPLAYLIST, which makes onCreate start
     * playback or the buy dialog without a click.
     */
    public boolean isPlayingQuery = false;
    /**
     * Lets onResume skip the first resume that follows onCreate, so the end-of-video logic runs
     * only when the user comes back to this screen.
     */
    public boolean isFirstTime = true;
    /**
     * Set by onResume when it loads the end-of-video ad.
     */
    public boolean addAfeterVideo = false;
    private MyDialogFragment dialog;
    private MyDialogBuy buyDialog;

    /**
     * Set by playPremium before it opens ReproductorActivity, and shared by every instance.
     */
    public static boolean playVideo = false;

    private ArrayObjectAdapter mAdapter;
    private ClassPresenterSelector mPresenterSelector;
    private FullWidthDetailsOverviewSharedElementHelper mHelper;
    /**
     * Per-instance copies of the static video, list and next item, filled once onCreate has worked
     * out the next item and written back in onResume.
     */
    private VideoItem ownVideoItem, ownNextVideoItem;
    private List<VideoItem> ownVideoItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        // Clears the playback flags that onResume reads, so a new screen does not act on flags
        // left by an earlier one.
        Globals.SHOWDIALOG = false;
        Globals.PLAYVIDEO = false;
        Globals.ANUNCIO = false;
        ctx = getActivity().getApplicationContext();
        // A missing channelId extra gives 0.
        channelId = getActivity().getIntent().getIntExtra("channelId", 0);
        Log.d(TAG, "ID CHANNEL:" + channelId);
        channelName = getActivity().getIntent().getStringExtra("channelName");
        logo_url = getActivity().getIntent().getStringExtra(Globals.LOGO_URL);
        prepareBackgroundManager();

        setOnItemViewClickedListener(new ItemViewClickedListener());
        // The video and list arrive as serialized extras, and the code below dereferences both, so
        // the launching intent has to supply them.
        videoItem = (VideoItem) getActivity().getIntent().getSerializableExtra(
                Globals.VIDEO);
        isPlayingQuery = getActivity().getIntent().getBooleanExtra(Globals.ISPLAYLIST,false);
        videoItemList = (List<VideoItem>) getActivity().getIntent().getSerializableExtra(Globals.LIST);

        Log.d(TAG, "Video ID: "+videoItem.getVideoId());
        Log.d(TAG, "Video Item List: "+videoItemList.size());

        Log.d(TAG, "Video CAT ID: "+videoItem.getCatId());
        // Finds the current video by id and picks the one after it, wrapping to the first. For
        // example, with three items and the current one at index 2, the next is index 0. If the id
        // appears more than once, the last match wins. If it is not found, the next is the first.
        if(videoItemList.size() > 0 ) {
            nextVideoItem = videoItemList.get(0);
            for (int i = 0; i < videoItemList.size(); i++) {
                Log.d(TAG, "videoItemList ID: " + videoItemList.get(i).getVideoId());
                Log.d(TAG, "videoItem ID: " + videoItem.getVideoId());
                if (videoItemList.get(i).getVideoId().equals(videoItem.getVideoId())) {
                    Log.d(TAG, "VIDEO COINCIDENTE POS:" + i);
                    if ((i + 1) < videoItemList.size()) {
                        nextVideoItem = videoItemList.get(i + 1);
                        Log.d(TAG, "Video ID: " + nextVideoItem.getVideoId());
                    } else {
                        Log.d(TAG, "ULTIMO VIDEO");
                        nextVideoItem = videoItemList.get(0);
                    }
                }
            }
        }
        // Taken after the next item is known, so onResume restores all three together.
        ownVideoItem = videoItem;
        ownVideoItemList = videoItemList;
        ownNextVideoItem = nextVideoItem;
        if (videoItem != null) {

            // Order matters: setupAdapter creates mAdapter, the overview row is added to it first
            // and the related row second, so they show in that order.
            setupAdapter();
            setupDetailsOverviewRow();
            setupMovieListRow();
            // Prefers the item's own image and falls back to the medium thumbnail URL, the same
            // choice the overview row makes.
            if (videoItem.getImage() != null) {
                updateBackground(videoItem.getImage());
            } else {
                updateBackground(videoItem.getThumbnails().getMedium().getUrl());
                Log.d(TAG, "URL:"+videoItem.getThumbnails().getMedium().getUrl());
            }

        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        // Autoplay path for screens opened with ISPLAYLIST true, such as the relaunch from the
        // next-up dialog. An unbought premium item opens the buy dialog and a bought one goes to
        // playPremium. A free one goes to playVideo with the ad flag cleared, so onResume can draw
        // for an end ad when the user comes back.
        if(isPlayingQuery){
            if (videoItem.getPremium() != null) {
                if(!videoItem.getPremium().isAdquirido()){
                    showDialogCompra();
                }
                else {
                    playPremium();
                }
            } else {
                playVideo();
                Log.d(TAGVIDEO, "Globals.ANUNCIO = false");
                Globals.ANUNCIO = false;
            }
        }
    }

    /**
     * Shows the buy countdown dialog, whose content comes from the static videoItem and
     * nextVideoItem set in onCreate.
     */
    private void showDialogCompra(){
        buyDialog = new MyDialogBuy();
        buyDialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Attaches the leanback BackgroundManager to the activity window and records the screen size
     * in pixels, which updateBackground uses as the decode target size.
     */
    private void prepareBackgroundManager() {

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        // Passed to Glide as the error image in updateBackground.
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

    }

    /**
     * Decodes the image at screen size with centre crop and hands the bitmap to the background
     * manager once it is ready; the default background is given to Glide as the error drawable.
     */
    protected void updateBackground(String uri) {

        Glide.with(getActivity())
                .load(uri)
                .asBitmap()
                .centerCrop()
                .error(mDefaultBackground)
                .into(new SimpleTarget<Bitmap>(mMetrics.widthPixels, mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mBackgroundManager.setBitmap(resource);
                    }
                });

    }

    /**
     * Builds the presenters: a full-width overview presenter for DetailsOverviewRow and a
     * ListRowPresenter for ListRow, each chosen by row class through one ArrayObjectAdapter.
     */
    private void setupAdapter() {

        // Set detail background and style.
        CustomFullWidthDetailsOverviewRowPresenter detailsPresenter =
                new CustomFullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(),
                        new MovieDetailsOverviewLogoPresenter());

        // Inserts B3 as the alpha byte. For a six-digit color such as #336699 the string becomes
        // #B3336699, about 70 percent opaque, since 0xB3 is 179 of 255. The actions bar below uses
        // the same color fully opaque.
        detailsPresenter.setBackgroundColor(Color.parseColor(MainFragment.color.replace("#","#B3")));
        detailsPresenter.setActionsBackgroundColor(Color.parseColor(MainFragment.color));
        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_SMALL);

        // Hook up transition element.
        mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The name hero matches the shared element name that ItemViewClickedListener passes, so
        // the tapped card image animates into this screen's overview image.
        mHelper.setSharedElementEnterTransition(getActivity(), "hero");
        detailsPresenter.setListener(mHelper);
        // Holds the entrance transition until setupDetailsOverviewRow's image load succeeds or
        // fails and calls startEntranceTransition.
        prepareEntranceTransition();

        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {

            @Override
            public void onActionClicked(Action action) {
                Log.d(TAG,"ON ACTION CLICKED");
                // For a premium item, play acts only when the item is bought, and that case goes
                // to playPremium; a free item goes to playVideo. An unbought premium item's row
                // carries only the buy action.
                if (action.getId() == ACTION_PLAY) {
                    if (videoItem.getPremium() != null){
                        if(videoItem.getPremium().isAdquirido()){
                            playPremium();
                        }

                    } else {
                        playVideo();
                    }
                } else if (action.getId() == ACTION_BUY) {
                    // Purchase starts in the host activity: any pending async operation on
                    // DetailsActivity.mHelper is flagged as ended before launchFlow, and the cast
                    // requires this fragment to sit in a DetailsActivity.
                    Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ": "+ getString(R.string.initPurchase) + " - "+videoItem.getPremium().getName());
                    if (DetailsActivity.mHelper != null) {
                        DetailsActivity.mHelper.flagEndAsync();
                    }
                    DetailsActivity myAct = (DetailsActivity) getActivity();
                    myAct.launchFlow();

                } else {
                    // Any other action id only shows the action's text.
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPresenterSelector = new ClassPresenterSelector();
        // Attach your selector to the adapter.
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        mPresenterSelector.addClassPresenter(ListRow.class,
                new ListRowPresenter());
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setAdapter(mAdapter);
    }

    /**
     * Either loads the video-start ad or opens the YouTube player, chosen by a random draw, and
     * records play statistics in both cases. nextFloat gives a value in [0, 1), so with
     * MainFragment.inicioVideo at 0.3 the ad branch runs about 30 percent of the time. At 0 it
     * almost never runs, and at 1 or more it always runs.
     */
    private void playVideo(){
        Random r = new Random();
        float nRandom = r.nextFloat();
        if(nRandom <= MainFragment.inicioVideo){
            // This branch does not start the player itself.
            ColorTvSdk.loadAd(Placements.VIDEO_START);
        } else {
            Log.d(TAG, "VIDEO ID:"+videoItem.getVideoId());
            // Full-screen player intent that finishes when the video ends. Globals.PLAYVIDEO then
            // tells onResume, when the user comes back, that a video was played.
            Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(ctx, videoItem.getVideoId(), true, true);
            startActivity(intent);
            Log.d(TAGVIDEO, "Globals.PLAYVIDEO = true");
            Globals.PLAYVIDEO = true;
        }
        Utils.videoPlayStatistics(ctx, channelId, channelName, videoItem.getTitle());
        Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ", "+ getString(R.string.playContent) + " - "+videoItem.getTitle());
    }

    /**
     * Plays a bought premium item. A URL that youtubeMatch accepts is played in the YouTube player
     * by its extracted id, and an empty id shows an error toast instead. Any other URL opens
     * ReproductorActivity with the premium object. Requires videoItem.getPremium() to be non-null,
     * because youtubeMatch reads it.
     */
    public void playPremium() {
        if (youtubeMatch()) {
            String videoID = getYoutubeID(videoItem.getPremium().getUrl_video());
            // getYoutubeID recognises "watch?v=", "/videos/", "embed/" and "youtu.be/" forms.
            if(!videoID.isEmpty()){
                Log.d(TAG,"VIDEO ID:"+videoID);
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(ctx,videoID, true, true);
                startActivity(intent);
                Log.d(TAGVIDEO, "Globals.PLAYVIDEO = true");
                Globals.PLAYVIDEO = true;
            } else {
                Toast.makeText(ctx,getString(R.string.video_id_error),Toast.LENGTH_SHORT).show();
            }
        } else {
            // SHOWDIALOG makes onResume open the next-up dialog straight away when the user comes
            // back from ReproductorActivity, with no ad draw.
            Globals.SHOWDIALOG = true;
            Log.d(TAG, "PLAY VIDEO");
            playVideo = true;
            Log.d(TAG, "PLAY VIDEO: " + VideoDetailsFragment.playVideo);
            Intent intent = new Intent(getActivity(), ReproductorActivity.class);
            intent.putExtra("VIDEO",videoItem.getPremium());
            intent.putExtra("shouldStart",true);
            startActivity(intent);
        }
    }

    /**
     * Returns the text after the first recognised marker, up to the next #, & or ?, or an empty
     * string when no marker occurs. For example, text ending in watch?v=abc&t=5 gives abc.
     */
    private String getYoutubeID(String url){
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu\\.be/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        else {
            return "";
        }
    }

    /**
     * Tests whether the whole premium URL, ignoring case, is an http or https address on youtu.be
     * or a youtube.com host, followed by an 11-character id of letters, digits, underscores or
     * hyphens and then only query-like characters. matches() requires the entire string to fit, so
     * any surrounding text makes it fail.
     */
    private boolean youtubeMatch(){
        Boolean matched;
        Log.d(TAG, "YOUTUBE:"+videoItem.getPremium().getUrl_video());
        Pattern pattern = Pattern.compile("https?://(?:[0-9A-Z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(videoItem.getPremium().getUrl_video());
// Check if it matches the pattern
        if (matcher.matches())
        {
            Log.d(TAG, "YOUTUBE MATCHED");
            // the url is a Youtube Url
            matched = true;
        }
        else {
            // the url isn't a Youtube Url
            Log.d(TAG, "YOUTUBE NOT MATCHED");
            matched = false;
        }
        return matched;
    }

    /**
     * Builds the overview row for videoItem from its image, loaded asynchronously, and an action
     * set that depends on the premium state. Each load path calls startEntranceTransition on both
     * success and failure, so the transition held by prepareEntranceTransition starts whether or
     * not the image arrives.
     */
    private void setupDetailsOverviewRow() {

        final DetailsOverviewRow row = new DetailsOverviewRow(videoItem);
        if (videoItem.getImage() != null) {
            Glide.with(this)
                    .load(videoItem.getImage())
                    .asBitmap()
                    .dontAnimate()
                    .error(R.drawable.default_background)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // The row keeps the bitmap as its image drawable, which the logo
                            // presenter reads in onBindViewHolder.
                            row.setImageBitmap(getActivity(), resource);
                            startEntranceTransition();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            startEntranceTransition();
                        }
                    });
        } else {
            Glide.with(this)
                    .load(videoItem.getThumbnails().getMedium().getUrl())
                    .asBitmap()
                    .dontAnimate()
                    .error(R.drawable.default_background)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            row.setImageBitmap(getActivity(), resource);
                            startEntranceTransition();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            startEntranceTransition();
                        }
                    });
        }

        // Exactly one action is set: play for a free or bought item, or buy with the price
        // appended for an unbought premium item.
        SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
        if (videoItem.getPremium() != null){
            if(videoItem.getPremium().isAdquirido()){
                adapter.set(ACTION_PLAY, new Action(ACTION_PLAY, getResources().getString(R.string.reproducir)));
            }
            else{
                adapter.set(ACTION_BUY, new Action(ACTION_BUY, getResources().getString(R.string.comprar)+" "+videoItem.getPremium().getPrecio()));
            }

        } else {
            adapter.set(ACTION_PLAY, new Action(ACTION_PLAY, getResources().getString(R.string.reproducir)));
        }
        row.setActionsAdapter(adapter);

        // Added first, so it sits above the related list row.
        mAdapter.add(row);

    }

    /**
     * Adds one row headed by the related_movies string that holds every item in the list, the
     * current video included; an empty list adds no row.
     */
    private void setupMovieListRow() {
        Log.d(TAG, "SETUP MOVIELISTROW");
        if (!videoItemList.isEmpty()) {
            String[] subcategories = {
                    getString(R.string.related_movies)
            };

            CardPresenter cardPresenter = new CardPresenter();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            for (VideoItem video : videoItemList) {
                listRowAdapter.add(video);
            }
            HeaderItem header = new HeaderItem(0, subcategories[0]);
            mAdapter.add(new ListRow(header,listRowAdapter));
        }
    }

    /**
     * Next-up dialog. It shows nextVideoItem and counts down five seconds, then relaunches the
     * host activity's class for that item with ISPLAYLIST true, so the new screen starts playing
     * in onCreate, and finishes the current activity. It reads the outer class's static fields,
     * which onResume has restored for the visible screen.
     */
    public static class MyDialogFragment extends DialogFragment {

        TextView count;
        TextView description;
        TextView title;
        ImageView image;
        CountDownTimer countDownTimer;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog builder;
            LinearLayout linearLayout;
            LayoutInflater inflater;
            View dialogView = null;

            Log.d(TAGVIDEO, "CREATE DIALOG");

            inflater = getActivity().getLayoutInflater();
            linearLayout = new LinearLayout(getActivity());
            dialogView = inflater.inflate(R.layout.fragment_dialog_countdown,
                    linearLayout, false);

            count = (TextView) dialogView.findViewById(R.id.text_countdown);
            description = (TextView) dialogView.findViewById(R.id.text_description);
            title = (TextView) dialogView.findViewById(R.id.text_title);
            image = (ImageView) dialogView.findViewById(R.id.image_countdown);
            // Uses the next item's own image when present, otherwise its medium thumbnail, loaded
            // straight into the view by Ion.
            if (nextVideoItem.getImage() != null) {

                Ion.with(getActivity())
                        .load(nextVideoItem.getImage())
                        .intoImageView(image);

            } else {
                Ion.with(getActivity())
                        .load(nextVideoItem.getThumbnails().getMedium().getUrl())
                        .intoImageView(image);
            }
            description.setText(nextVideoItem.getDescription());
            title.setText(nextVideoItem.getTitle());

            // Ticks every second; integer division truncates, so 4300 ms left shows 4.
            countDownTimer = new CountDownTimer(5000, 1000) {


                public void onTick(long millisUntilFinished) {
                    count.setText((millisUntilFinished / 1000) + " "+getString(R.string.seconds));
                }

                public void onFinish() {
                    // Same class as the host activity, so the new screen goes through onCreate
                    // with the extras set below.
                    Intent intent = new Intent(getActivity(), getActivity().getClass());
                    intent.putExtra(Globals.VIDEO, nextVideoItem);
                    intent.putExtra(Globals.LIST, (Serializable)videoItemList );
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra(Globals.ISPLAYLIST, true);
                    intent.putExtra(Globals.LOGO_URL, logo_url);
                    Log.d(TAGVIDEO, "Globals.PLAYVIDEO = false");
                    Log.d(TAGVIDEO, " Globals.ANUNCIO = false");
                    Globals.PLAYVIDEO = false;
                    Globals.ANUNCIO = false;
                    startActivity(intent);
                    dismiss();
                    // Finishing removes this screen, so the new one replaces it instead of sitting
                    // on top of it.
                    getActivity().finish();
                }
            }.start();

            // A dialog with no title and a transparent window background, so only the inflated
            // layout shows.
            builder = new Dialog(getActivity());
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

            builder.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            builder.setContentView(dialogView);
            // Back cancels the countdown and closes the dialog without moving on. Returning true
            // consumes every key, so no other key reaches the dialog's default handling.
            builder.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    Log.d(TAG, "ON KEY PRESSED:"+keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        countDownTimer.cancel();
                        dismiss();
                    }

                    return true;
                }
            });

            return builder;
        }

        @Override
        public void onDestroy() {
            // Stops the timer so onFinish cannot start an activity after the dialog is gone.
            countDownTimer.cancel();
            super.onDestroy();
        }
    }

    /**
     * Buy prompt for an unbought premium item that shows the current and next videos and counts
     * down ten seconds. The buy button or the centre D-pad key starts the purchase flow in
     * DetailsActivity, and Back only closes the dialog. When the timer runs out, it opens a
     * DetailsActivity for the next video.
     */
    public static class MyDialogBuy extends DialogFragment {

        TextView count;
        TextView description;
        TextView title;
        TextView titleNext;
        Button buy;
        ImageView image;
        CountDownTimer countDownTimer;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog builder;
            LinearLayout linearLayout;
            LayoutInflater inflater;
            View dialogView = null;

            Log.d("TAG", "BUY DIALOG");

            inflater = getActivity().getLayoutInflater();
            linearLayout = new LinearLayout(getActivity());
            dialogView = inflater.inflate(R.layout.fragment_dialog_buy,
                    linearLayout, false);

            count = (TextView) dialogView.findViewById(R.id.text_countdown);
            description = (TextView) dialogView.findViewById(R.id.text_description);
            title = (TextView) dialogView.findViewById(R.id.text_title);
            titleNext = (TextView) dialogView.findViewById(R.id.text_title_next);
            buy = (Button) dialogView.findViewById(R.id.btn_buy);
            image = (ImageView) dialogView.findViewById(R.id.image_countdown);
            // The current video's own image, or its medium thumbnail when it has none.
            if (videoItem.getImage() != null) {

                Ion.with(getActivity())
                        .load(videoItem.getImage())
                        .intoImageView(image);

            } else {
                Ion.with(getActivity())
                        .load(videoItem.getThumbnails().getMedium().getUrl())
                        .intoImageView(image);
            }

            ImageView nextImage = (ImageView) dialogView.findViewById(R.id.image_next);
            if (nextVideoItem.getImage() != null) {

                Ion.with(getActivity())
                        .load(nextVideoItem.getImage())
                        .intoImageView(nextImage);

            } else {
                Ion.with(getActivity())
                        .load(nextVideoItem.getThumbnails().getMedium().getUrl())
                        .intoImageView(nextImage);
            }

            title.setText(videoItem.getTitle());
            titleNext.setText(nextVideoItem.getTitle());

            // Same purchase steps as the ACTION_BUY action; the timer is cancelled so the move to
            // the next video does not follow a purchase.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"CLICK EN BUY BUTTOM");

                    Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ": "+ getString(R.string.initPurchase) + " - "+videoItem.getTitle());
                    if (DetailsActivity.mHelper != null) {
                        DetailsActivity.mHelper.flagEndAsync();
                    }
                    DetailsActivity myAct = (DetailsActivity) getActivity();
                    myAct.launchFlow();
                    countDownTimer.cancel();
                    dismiss();
                }
            });
            countDownTimer = new CountDownTimer(10000, 1000) {


                public void onTick(long millisUntilFinished) {
                    // For example, 9200 ms left shows 9 followed by the seconds string.
                    count.setText(" "+(millisUntilFinished / 1000) + " "+getString(R.string.seconds));
                }

                public void onFinish() {
                    // Recomputes the next item from the static list by the same rule as onCreate:
                    // the one after the matching id, wrapping to the first. Unlike onCreate it
                    // does not reset to the first item beforehand, so with no match the existing
                    // nextVideoItem stays.
                    for(int i = 0; i < videoItemList.size(); i++){
                        Log.d(TAG, "videoItemList ID: "+videoItemList.get(i).getVideoId());
                        Log.d(TAG, "videoItem ID: "+videoItem.getVideoId());
                        if(videoItemList.get(i).getVideoId().equals(videoItem.getVideoId())){
                            Log.d(TAG,"VIDEO COINCIDENTE POS:"+i);
                            if((i+1) < videoItemList.size()){
                                nextVideoItem = videoItemList.get(i+1);
                                Log.d(TAG, "Video ID: " + nextVideoItem.getVideoId());
                            }
                            else{
                                Log.d(TAG, "ULTIMO VIDEO");
                                nextVideoItem = videoItemList.get(0);
                            }
                        }
                    }
                    Log.d(TAG,"ACTIVITY:"+getActivity());
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra(Globals.VIDEO, nextVideoItem);
                    intent.putExtra(Globals.LIST, (Serializable)videoItemList );
                    // ISPLAYLIST true makes the next screen's onCreate start playback or open a
                    // buy dialog for that item at once.
                    intent.putExtra(Globals.PREMIUMFIRST, false );
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra(Globals.ISPLAYLIST, true);
                    intent.putExtra(Globals.LOGO_URL, logo_url);
                    Log.d("TAGVIDEO", "Globals.PLAYVIDEO = false");
                    Log.d("TAGVIDEO", " Globals.ANUNCIO = false");
                    Globals.PLAYVIDEO = false;
                    Globals.ANUNCIO = false;
                    startActivity(intent);
                    dismiss();
                    getActivity().finish();
                }
            }.start();

            builder = new Dialog(getActivity());
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

            builder.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            builder.setContentView(dialogView);
            builder.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    Log.d(TAG, "ON KEY PRESSED:"+keyCode);
                    // The centre key runs the same steps as the buy button's listener.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        Log.d(TAG,"CLICK EN BUY BUTTOM");

                        Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ": "+ getString(R.string.initPurchase) + " - "+videoItem.getTitle());
                        if (DetailsActivity.mHelper != null) {
                            DetailsActivity.mHelper.flagEndAsync();
                        }
                        DetailsActivity myAct = (DetailsActivity) getActivity();
                        myAct.launchFlow();
                        countDownTimer.cancel();
                        dismiss();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK){
                        countDownTimer.cancel();
                        dismiss();
                    }

                    // Every key is consumed, including keys that do nothing here.
                    return true;
                }
            });

            return builder;
        }

        @Override
        public void onDestroy() {
            // Cancelled here as well, since otherwise only the buy and Back paths cancel it.
            countDownTimer.cancel();
            super.onDestroy();
        }
    }

    /**
     * Restores this screen's static state, then decides what follows a return from playback. The
     * first resume after onCreate only clears isFirstTime. Later resumes act only when the list
     * holds more than one video and the item is free or bought. SHOWDIALOG, set by playPremium,
     * opens the next-up dialog directly. Otherwise, after a YouTube play with no end ad yet, a
     * random draw against MainFragment.finVideo either loads the end ad or opens the dialog.
     */
    @Override
    public void onResume() {
        // Restored first because a screen opened on top may have replaced the statics, and
        // MyDialogFragment reads them.
        videoItem = ownVideoItem;
        videoItemList = ownVideoItemList;
        nextVideoItem = ownNextVideoItem;

        Log.d(TAGVIDEO, "ANUNCIO:"+Globals.ANUNCIO);
        Log.d(TAGVIDEO, "PLAYVIDEO:"+Globals.PLAYVIDEO);
        Log.d(TAGVIDEO, "SHOWDIALOG:"+Globals.SHOWDIALOG);
        Log.d(TAGVIDEO, "SHOWDIALOG:"+Globals.SHOWDIALOG);

        if(!isFirstTime) {
            if (videoItemList.size() > 1) {
                if (videoItem.getPremium() != null) {
                    if (videoItem.getPremium().isAdquirido()) {
                        if (Globals.SHOWDIALOG) {
                            dialog = new MyDialogFragment();
                            dialog.show(getFragmentManager(), "dialog");
                            Globals.SHOWDIALOG = false;
                        } else if (Globals.PLAYVIDEO && !Globals.ANUNCIO) {
                            Random r = new Random();
                            float nRandom = r.nextFloat();
                            // With finVideo at 0.25, about a quarter of these returns load the end
                            // ad. ANUNCIO then blocks this branch, so later resumes do nothing
                            // until a flag changes.
                            if (nRandom <= MainFragment.finVideo) {
                                Log.d(TAGVIDEO, "CREATE ADD FIN VIDEO");
                                ColorTvSdk.loadAd(Placements.VIDEO_END);
                                Log.d(TAGVIDEO, "Globals.ANUNCIO = true");
                                Globals.ANUNCIO = true;
                                Log.d(TAGVIDEO, "addAfeterVideo = true");
                                addAfeterVideo = true;

                            } else {
                                dialog = new MyDialogFragment();
                                dialog.show(getFragmentManager(), "dialog");
                                Globals.SHOWDIALOG = false;
                            }
                        }
                    }
                } else {
                    // Free item: the same choices as the bought premium branch above.
                    if (Globals.SHOWDIALOG) {
                        dialog = new MyDialogFragment();
                        dialog.show(getFragmentManager(), "dialog");
                        Globals.SHOWDIALOG = false;
                    } else if (Globals.PLAYVIDEO && !Globals.ANUNCIO) {
                        Random r = new Random();
                        float nRandom = r.nextFloat();
                        if (nRandom <= MainFragment.finVideo) {
                            Log.d(TAGVIDEO, "CREATE ADD FIN VIDEO");
                            ColorTvSdk.loadAd(Placements.VIDEO_END);
                            Log.d(TAGVIDEO, "Globals.ANUNCIO = true");
                            Globals.ANUNCIO = true;
                            Log.d(TAGVIDEO, "addAfeterVideo = true");
                            addAfeterVideo = true;

                        } else {
                            dialog = new MyDialogFragment();
                            dialog.show(getFragmentManager(), "dialog");
                            Globals.SHOWDIALOG = false;
                        }

                    }
                }
            }
        } else {
            isFirstTime = false;
        }
        super.onResume();
    }

    /**
     * Opens a new DetailsActivity for a tapped card, passing the same list and channel extras.
     * ISPLAYLIST is not passed, so the new screen reads it as false and waits for a click instead
     * of autoplaying.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            Log.d(TAG,"ITEM CLIKED");
            if (item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;
                Log.d(TAG, "Item: " + item.toString());
                Log.d(TAG, "VideoItem: " + item.toString());
                Utils.videoCardStatistics(getActivity(), channelId, channelName, video.getTitle());
                // The header name of the clicked row is recorded as the playlist name.
                Utils.playlistStatistics(getActivity(), channelId, channelName, row.getHeaderItem().getName());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ", "+ getString(R.string.cardContent) + ": " + video.getTitle());
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ", "+ getString(R.string.playlist) + ": " + row.getHeaderItem().getName());

                Log.d(TAG, "ID LISTA:" + video.getCatId());
                Log.d(TAG, "LISTAS SIZE:" + videoItemList.size());

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra(Globals.VIDEO, video);
                intent.putExtra(Globals.LIST, (Serializable) videoItemList);
                intent.putExtra("channelId", channelId);
                intent.putExtra("channelName", channelName);
                intent.putExtra(Globals.LOGO_URL, logo_url);

                // Shared-element transition from the card's main image under the name hero, which
                // setupAdapter registers as the enter transition; the cast expects the card view
                // to be an ImageCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                startActivity(intent, bundle);
            }
        }
    }

    /**
     * Logo presenter that shows the overview row's image as a fixed-size, centre-cropped
     * thumbnail.
     */
    static class MovieDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {

        /**
         * Exposes the protected parent presenter and view holder fields so onBindViewHolder can
         * notify the parent.
         */
        static class ViewHolder extends DetailsOverviewLogoPresenter.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }

            @Override
            public FullWidthDetailsOverviewRowPresenter getParentPresenter() {
                return mParentPresenter;
            }

            @Override
            public FullWidthDetailsOverviewRowPresenter.ViewHolder getParentViewHolder() {
                return mParentViewHolder;
            }

        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);

            Resources res = parent.getResources();
            // Size comes from the detail_thumb_width and detail_thumb_height dimensions.
            int width = res.getDimensionPixelSize(R.dimen.detail_thumb_width);
            int height = res.getDimensionPixelSize(R.dimen.detail_thumb_height);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return new MovieDetailsOverviewLogoPresenter.ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            DetailsOverviewRow row = (DetailsOverviewRow) item;
            ImageView imageView = (ImageView) viewHolder.view;
            imageView.setImageDrawable(row.getImageDrawable());
            // The parent is notified only once isBoundToImage reports the image is in place, so
            // the full-width presenter lays out the logo with the drawable set just above.
            if (isBoundToImage((MovieDetailsOverviewLogoPresenter.ViewHolder) viewHolder, row)) {
                MovieDetailsOverviewLogoPresenter.ViewHolder vh = (MovieDetailsOverviewLogoPresenter.ViewHolder) viewHolder;
                vh.getParentPresenter().notifyOnBindLogo(vh.getParentViewHolder());
            }
        }
    }
}
