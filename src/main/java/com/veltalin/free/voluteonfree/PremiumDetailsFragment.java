/*
 * Shows a leanback details screen for one item taken from the launching intent. The screen has one
 * action: Play when the item is acquired, otherwise Buy with the price. onCreate copies the intent
 * extras into fields, many of them static, so the nested dialog fragments can read the current
 * item, the list and the computed next item. Play starts ReproductorActivity and sets playVideo;
 * the next onResume then shows MyDialogFragment, which counts down ten seconds and relaunches this
 * activity class for the next list item. Buy hands off to the host PremiumDetailsActivity's
 * launchFlow. MyDialogBuy offers the same purchase with a countdown that opens DetailsActivity for
 * the next item. Both dialogs read statics that onCreate fills, so onCreate has to run before
 * either of them.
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
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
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
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import ly.count.android.sdk.Countly;

/**
 * Details fragment for one item. Its state comes from intent extras read in onCreate.
 */
public class PremiumDetailsFragment extends DetailsFragment {

    private static final String TAG = "PremiumDetailsFragment";

    /**
     * These ids are also the keys of the actions adapter built in setupDetailsOverviewRow, and the
     * click listener in setupAdapter compares against them.
     */
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_BUY= 2;

    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private BackgroundManager mBackgroundManager;

    private ClassPresenterSelector mPresenterSelector;
    private ArrayObjectAdapter mAdapter;

    /**
     * Static so MyDialogBuy's purchase click can log its name. Set from the "video" extra, and
     * null when that extra is missing.
     */
    public static Premium mSelectedVideo;
    private static String idProduct;
    /**
     * Holds the application context, not the activity, in a static field. The play-statistics call
     * uses it.
     */
    public static Context ctx;
    private static int channelId;
    private static String channelName;
    private static VideoItem videoItem;
    /**
     * The list entry after videoItem, wrapping to the first. It is static, so it keeps its value
     * across fragment instances until a later id match replaces it. Both dialogs read it without a
     * null check.
     */
    private static VideoItem nextVideoItem;

    private static List<VideoItem> videoItemList;

    /**
     * Comes from the ISPLAYLIST extra. When it is true and the item is acquired, onCreate starts
     * playback at once.
     */
    public boolean isPlayingQuery=false;
    /**
     * Set by playVideo() and consumed by onResume, which shows the countdown once and clears it.
     */
    public boolean playVideo = false;
    /**
     * Cleared at the end of every onResume, so only the first resume skips the countdown check.
     */
    public boolean isFirstTime = true;

    private MyDialogFragment dialog;
    private MyDialogBuy buyDialog;

    private static  String logo_url;
    private String proveedor;
    private String cuenta;
    private boolean isEasyTv;

    /**
     * Runs the "hero" shared element enter transition for the details row logo.
     */
    private FullWidthDetailsOverviewSharedElementHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate PremiumDetailsFragment");
        super.onCreate(savedInstanceState);
        // The application context lives as long as the process, unlike the activity.
        this.ctx=getActivity().getApplicationContext();
        // Defaults to 0 when the launcher did not pass a channel id.
        channelId=getActivity().getIntent().getIntExtra("channelId",0);
        channelName=getActivity().getIntent().getStringExtra("channelName");
        logo_url=getActivity().getIntent().getStringExtra(Globals.LOGO_URL);
        // Null when the "video" extra is missing. A null here sends the user to MainActivity
        // further down.
        mSelectedVideo =(Premium)getActivity().getIntent().getSerializableExtra("video");
        videoItem=(VideoItem)getActivity().getIntent().getSerializableExtra(Globals.VIDEO);
         proveedor=getActivity().getIntent().getStringExtra(Globals.PROVEEDOR);
         cuenta=getActivity().getIntent().getStringExtra(Globals.CUENTA);
        isEasyTv=getActivity().getIntent().getBooleanExtra(Globals.ISEASYTV,false);
        isPlayingQuery=getActivity().getIntent().getBooleanExtra(Globals.ISPLAYLIST,false);
        ((EasyApplication) getActivity().getApplication()).setSelectedVideo(mSelectedVideo);
        // Unchecked cast. A list of another element type would fail later, on get(), not here.
        videoItemList = (List<VideoItem>) getActivity().getIntent().getSerializableExtra(Globals.LIST);
        // Without the LIST extra there is no next item. For a non-empty list the VIDEO extra must
        // also be present. The loop finds the current item by id and picks the
        // one after it, wrapping to the start. With three items and the current one at index 2,
        // the next item is index 0. If no id matches, nextVideoItem keeps whatever value the
        // static field already held.
        if(videoItemList != null && videoItemList.size()>0){
            for(int i= 0; i < videoItemList.size() ; i++){
                Log.d(TAG,"videoItemList ID: "+videoItemList.get(i).getVideoId());
                Log.d(TAG,"videoItem ID: "+videoItem.getVideoId());
                // The loop does not break. If the current id appears twice, the match with the
                // higher index decides nextVideoItem.
                if(videoItemList.get(i).getVideoId().equals(videoItem.getVideoId())){
                    Log.d(TAG,"VIDEO COINCIDENTE POS:"+i);
                    if((i+1)<videoItemList.size()){
                        nextVideoItem=videoItemList.get(i+1);
                        Log.d(TAG,"Video ID: "+nextVideoItem.getVideoId());
                    } else{
                        Log.d(TAG,"ULTIMO VIDEO");
                        nextVideoItem=videoItemList.get(0);
                    }
                }
            }

        }
        // Must run before updateBackground, which reads mMetrics and mBackgroundManager.
        prepareBackgroundManager();
        if (mSelectedVideo != null) {
            idProduct = mSelectedVideo.getName();
            // setupAdapter must come first because setupDetailsOverviewRow adds its row into
            // mAdapter.
            setupAdapter();
            setupDetailsOverviewRow();
            updateBackground(mSelectedVideo.getImage());
        } else {
            // The fragment starts MainActivity but does not finish itself, and the autoplay check
            // below still runs.
            Intent intent = new Intent(getActivity(),MainActivity.class);
            startActivity(intent);
        }

        // The short-circuit keeps videoItem untouched when isPlayingQuery is false. When it is
        // true, videoItem and its getPremium() must both be non-null.
        if (isPlayingQuery&&videoItem.getPremium().isAdquirido()) {
            playVideo();
            // Cleared after autoplay so that state does not carry into this playback.
            Globals.ANUNCIO=false;
        }
    }

    private void showDialogCompra(){
        buyDialog=new MyDialogBuy();
        buyDialog.show(getFragmentManager(),"dialog");
    }

 @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ties the background to this activity's window and records the display size. The backdrop
     * bitmap is then requested at full-screen pixels.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Only a successful load reaches onResourceReady and replaces the backdrop. This target does
     * not override onLoadFailed, so a failed load leaves the current background as it is.
     */
    protected void updateBackground(String uri) {
        Glide.with(getActivity())
                .load(uri)
                .asBitmap()
                .centerCrop()
                .error(mDefaultBackground)
                .into(new SimpleTarget<Bitmap>(mMetrics.widthPixels, mMetrics.heightPixels) {
                      @Override
                      public void onResourceReady(Bitmap resource,
                                                  GlideAnimation<? super Bitmap> glideAnimation) {
                          mBackgroundManager.setBitmap(resource);
                      }
                  });
    }

    /**
     * Builds the custom overview presenter in the small state, wires the shared element helper and
     * the action listener, and installs an adapter that maps row classes to presenters.
     */
    private void setupAdapter() {
        CustomFullWidthDetailsOverviewRowPresenter detailsPresenter =
                new CustomFullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(),new MovieDetailsOverviewLogoPresenter());
        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_SMALL);
        mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The launching screen's shared view must use the same "hero" transition name for the
        // enter transition to match.
        mHelper.setSharedElementEnterTransition(getActivity(), "hero");

        // The helper is notified when the logo is bound, which lets it run the pending enter
        // transition.
        detailsPresenter.setListener(mHelper);
        // Paired with startEntranceTransition() in the poster load callbacks, so the entrance
        // transition waits until the poster bitmap is ready or has failed.
        prepareEntranceTransition();

        final String numCh=channelName;
        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Play records statistics and a Countly view first. A free acquired item
                // (getPrecio() null) passes a random ad gate; a priced acquired item starts at
                // once. A Play click on an item that is not acquired does nothing more.
                if(action.getId()==ACTION_PLAY){
                    Utils.videoPlayStatistics(ctx,channelId,channelName,mSelectedVideo.getName());
                    Countly.sharedInstance().recordView(getString(R.string.channel)+" "+channelId+", "+getString(R.string.playContent)+" - "+mSelectedVideo.getName());
                    if(mSelectedVideo.getPrecio()==null&&mSelectedVideo.isAdquirido()){
                        Log.d("url","URL: "+mSelectedVideo.getUrl_video());
                        Random r=new Random();
                        // nextFloat() is in [0, 1). If MainFragment.inicioVideo were 0.3, a draw
                        // of 0.25 would load the ad, and 0.6 would go to playback. The ad branch
                        // does not call playVideo() here.
                        float nRandom=r.nextFloat();
                        if(nRandom<=MainFragment.inicioVideo){
                            Log.d("url","URL: "+mSelectedVideo.getUrl_video());
                            ColorTvSdk.loadAd(Placements.STAGE_OPEN);
                        } else {
                            Log.d("url","URL: "+mSelectedVideo.getUrl_video());
                            // An empty URL shows a toast instead of opening the player.
                            if(mSelectedVideo.getUrl_video().isEmpty()){
                                Toast.makeText(getActivity(),getResources().getString(R.string.falta_url),Toast.LENGTH_SHORT).show();
                            }else {
                                playVideo();
                            }
                        }
                    }else if(mSelectedVideo.getPrecio()!=null&&mSelectedVideo.isAdquirido()){
                        Log.d("precio","Precio: "+mSelectedVideo.getPrecio());
                        Log.d("url","URL: "+mSelectedVideo.getUrl_video());
                        playVideo();
                    }
                } else if(action.getId()==ACTION_BUY){
                    Countly.sharedInstance().recordView(getString(R.string.channel)+" "+channelId+": "+getString(R.string.initPurchase)+" - "+mSelectedVideo.getName());
                    if (PremiumDetailsActivity.mHelper != null) PremiumDetailsActivity.mHelper.flagEndAsync();
                    PremiumDetailsActivity myAct = (PremiumDetailsActivity)getActivity();
                    myAct.launchFlow();
                } else {
                    // Any other action id just shows a toast with the action's text.
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // DetailsOverviewRow items get the custom details presenter, and ListRow items get a plain
        // ListRowPresenter.
        mPresenterSelector = new ClassPresenterSelector();
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());


        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setAdapter(mAdapter);
    }


    /**
     * Sets the flag that makes the next onResume show the countdown. It then passes the item under
     * "VIDEO" with shouldStart true.
     */
    public void playVideo() {
        Log.d(TAG,"PLAY VIDEO");
        playVideo=true;
        Log.d(TAG,"PLAY VIDEO: "+playVideo);
        Intent intent = new Intent(getActivity(), ReproductorActivity.class);
        intent.putExtra("VIDEO", mSelectedVideo);
        intent.putExtra("shouldStart", true);
        startActivity(intent);
    }

    /**
     * Creates the single overview row, loads its poster, and attaches one action that depends on
     * isAdquirido.
     */
    private void setupDetailsOverviewRow() {
        Log.d(TAG, "doInBackground: " + mSelectedVideo.toString());
        final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedVideo);
        // Both the success and the failure callback call startEntranceTransition, so the
        // transition prepared in setupAdapter is never left waiting.
        Glide.with(this)
                .load(mSelectedVideo.getImage())
                .asBitmap()
                .dontAnimate()
                .error( R.drawable.default_background)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // Putting the bitmap on the row lets the logo presenter bind it and notify
                        // the parent presenter.
                        row.setImageBitmap(getActivity(), resource);
                        startEntranceTransition();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        startEntranceTransition();
                    }
                });

        SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
        // The row gets exactly one action, keyed by its id in the sparse adapter.
        if(mSelectedVideo.isAdquirido()){
            // The literal ids 1 and 2 match ACTION_PLAY and ACTION_BUY, which the click listener
            // tests.
            adapter.set(ACTION_PLAY, new Action(1, getResources().getString(R.string.reproducir)));
        } else{
            // The price is joined to the label after a space. A price of 4,99 gives the label text
            // followed by " 4,99".
            adapter.set(ACTION_BUY, new Action(2, getResources().getString(R.string.comprar)+" "+mSelectedVideo.getPrecio()));
        }

        row.setActionsAdapter(adapter);

        // The overview row is the one row this fragment adds to mAdapter.
        mAdapter.add(row);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");

    }

 @Override
    public void onResume() {
        Log.d(TAG, "ON RESUME");
        Log.d(TAG,"PLAYVIDEO:"+playVideo);
        // playVideo() sets this flag before launching the player. Coming back here shows the
        // next-video countdown once, and the flag is then reset so later resumes do not show it
        // again. The first resume follows onCreate, whose autoplay has not come back yet.
        if(playVideo && !isFirstTime && videoItemList != null && videoItemList.size() > 1){
            // The dialog reads nextVideoItem, which onCreate sets only when the current id was
            // found in the list.
            dialog=new MyDialogFragment();
            dialog.show(getFragmentManager(),"dialog");
            playVideo=false;
        }
        isFirstTime=false;
        super.onResume();
    }

    /**
     * Logo presenter that shows the row image at the detail_thumb size, center-cropped. Its
     * ViewHolder subclass exposes the parent presenter and holder so binding can notify them.
     */
    static class MovieDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {
        static class ViewHolder extends DetailsOverviewLogoPresenter.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }

            /**
             * Exposes the inherited parent presenter field so onBindViewHolder can reach it.
             */
            public FullWidthDetailsOverviewRowPresenter getParentPresenter() {
                return mParentPresenter;
            }

            public FullWidthDetailsOverviewRowPresenter.ViewHolder getParentViewHolder() {
                return mParentViewHolder;
            }
        }
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);
            Resources res = parent.getResources();
            int width = res.getDimensionPixelSize(R.dimen.detail_thumb_width);
            int height = res.getDimensionPixelSize(R.dimen.detail_thumb_height);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            DetailsOverviewRow row = (DetailsOverviewRow) item;
            ImageView imageView = (ImageView) viewHolder.view;
            imageView.setImageDrawable(row.getImageDrawable());
            // Once the row has an image, the parent presenter is told the logo is bound. The
            // shared element listener set in setupAdapter is waiting for that signal.
            if (isBoundToImage((ViewHolder) viewHolder, row)) {
                ViewHolder vh = (ViewHolder) viewHolder;
                vh.getParentPresenter().notifyOnBindLogo(vh.getParentViewHolder());
            }
        }
    }

    /**
     * Countdown dialog for the next list item. It reads the static nextVideoItem, videoItemList,
     * channel fields and logo_url that onCreate filled.
     */
    public static class MyDialogFragment extends DialogFragment{
        CountDownTimer countDownTimer;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.d("TAG","CREATE DIALOG");
            Dialog builder;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.fragment_dialog_countdown,new LinearLayout(getActivity()),false);
            final TextView count=(TextView)dialoglayout.findViewById(R.id.text_countdown);
            TextView description=(TextView)dialoglayout.findViewById(R.id.text_description);
            TextView title=(TextView)dialoglayout.findViewById(R.id.text_title);

            ImageView image=(ImageView)dialoglayout.findViewById(R.id.image_countdown);
            // Uses the item's own image when it has one, and otherwise the medium thumbnail URL.
            if(nextVideoItem.getImage()!=null){
                Ion.with(getActivity()).load(nextVideoItem.getImage()).intoImageView(image);
            } else{
                Ion.with(getActivity()).load(nextVideoItem.getThumbnails().getMedium().getUrl()).intoImageView(image);
            }

            description.setText(nextVideoItem.getDescription());
            title.setText(nextVideoItem.getTitle());
            // Counts down 10 seconds in 1-second ticks. Integer division truncates, so 9400 ms
            // left shows as 9.
            countDownTimer= new CountDownTimer(10000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    count.setText(millisUntilFinished/1000+" "+getString(R.string.seconds));
                }

                @Override
                public void onFinish() {
                    // Relaunches this same activity class for the next item with ISPLAYLIST set.
                    // The new onCreate can then auto-play it. Only the extras listed here are
                    // carried over, so proveedor and cuenta are not passed on.
                    Intent intent=new Intent(getActivity(),getActivity().getClass());
                    intent.putExtra("video",nextVideoItem.getPremium());
                    intent.putExtra(Globals.VIDEO,nextVideoItem);
                    intent.putExtra(Globals.LIST,(Serializable)videoItemList);
                    intent.putExtra("channelId",channelId);
                    intent.putExtra("channelName",channelName);
                    intent.putExtra(Globals.ISPLAYLIST,true);
                    intent.putExtra(Globals.LOGO_URL,logo_url);
                    Log.d("TAGVIDEO","Globals.PLAYVIDEO = false");
                    Log.d("TAGVIDEO"," Globals.ANUNCIO = false");
                    Globals.PLAYVIDEO=false;
                    Globals.ANUNCIO=false;
                    // Dismisses and finishes the current screen before starting the next. The new
                    // instance gets its own onCreate with the extras above.
                    dismiss();
                    getActivity().finish();
                    startActivity(intent);
                }
            };
            countDownTimer.start();

            // Construir el diàleg
            builder=new Dialog(getActivity());
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            builder.setContentView(dialoglayout);
            // Returning true consumes every key while the dialog is open. Only Back does anything:
            // it stops the timer and closes the dialog without moving on.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.d("PremiumDetailsFragment","ON KEY PRESSED:"+keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // To dismiss the fragment when the back-button is pressed.
                        countDownTimer.cancel();
                        dismiss();
                    }
                    return true;
                }
            });


            return builder;
    }

        /**
         * Cancelling here stops onFinish from running, and starting the next activity, after the
         * fragment is gone.
         */
        @Override
        public void onDestroy() {
            countDownTimer.cancel();
            super.onDestroy();
        }
    }

    /**
     * Purchase prompt for the current item with a preview of the next one. Buying uses the same
     * path as the Buy action; letting the timer run out opens DetailsActivity for the next list
     * item.
     */
    public static class MyDialogBuy extends DialogFragment{
        CountDownTimer countDownTimer;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.d("TAG","BUY DIALOG");
            Dialog builder;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.fragment_dialog_buy,new LinearLayout(getActivity()),false);
            final TextView count=(TextView)dialoglayout.findViewById(R.id.text_countdown);
            TextView description=(TextView)dialoglayout.findViewById(R.id.text_description);
            TextView title=(TextView)dialoglayout.findViewById(R.id.text_title);
            Button buy=(Button)dialoglayout.findViewById(R.id.btn_buy);

            ImageView image=(ImageView)dialoglayout.findViewById(R.id.image_countdown);
            // The main image shows the current videoItem, with the same image-or-thumbnail
            // fallback as the countdown dialog.
            if(videoItem.getImage()!=null){
                Ion.with(getActivity()).load(videoItem.getImage()).intoImageView(image);
            } else{
                Ion.with(getActivity()).load(videoItem.getThumbnails().getMedium().getUrl()).intoImageView(image);
            }

            ImageView nextImage=(ImageView)dialoglayout.findViewById(R.id.image_next);
            // The second image previews nextVideoItem, and the title and description below also
            // come from it.
            if(nextVideoItem.getImage()!=null){
                Ion.with(getActivity()).load(nextVideoItem.getImage()).intoImageView(nextImage);
            } else{
                Ion.with(getActivity()).load(nextVideoItem.getThumbnails().getMedium().getUrl()).intoImageView(nextImage);
            }


            description.setText(nextVideoItem.getDescription());
            title.setText(nextVideoItem.getTitle());

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same sequence as the ACTION_BUY branch. It then stops the countdown so the
                    // dialog does not also navigate away.
                    Countly.sharedInstance().recordView(getString(R.string.channel)+" "+channelId+": "+getString(R.string.initPurchase)+" - "+mSelectedVideo.getName());
                    if (PremiumDetailsActivity.mHelper != null) PremiumDetailsActivity.mHelper.flagEndAsync();
                    PremiumDetailsActivity myAct = (PremiumDetailsActivity)getActivity();
                    myAct.launchFlow();
                    countDownTimer.cancel();
                    dismiss();
                }
            });
            countDownTimer= new CountDownTimer(10000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // This label is built in code, unlike the seconds word, which comes from
                    // resources.
                    count.setText("siguiente video en "+millisUntilFinished/1000+" "+getString(R.string.seconds));
                }

                @Override
                public void onFinish() {
                    // Recomputes nextVideoItem from videoItem with the same wrap rule as onCreate.
                    // With four items and the current one at index 1, the next is index 2.
                    // videoItemList must be non-null here.
                    for(int i= 0; i < videoItemList.size() ; i++){
                        Log.d(TAG,"videoItemList ID: "+videoItemList.get(i).getVideoId());
                        Log.d(TAG,"videoItem ID: "+videoItem.getVideoId());
                        if(videoItemList.get(i).getVideoId().equals(videoItem.getVideoId())){
                            Log.d(TAG,"VIDEO COINCIDENTE POS:"+i);
                            if((i+1)<videoItemList.size()){
                                nextVideoItem=videoItemList.get(i+1);
                                Log.d(TAG,"Video ID: "+nextVideoItem.getVideoId());
                            } else{
                                Log.d(TAG,"ULTIMO VIDEO");
                                nextVideoItem=videoItemList.get(0);
                            }
                        }
                    }
                    Log.d(TAG,"ACTIVITY:"+getActivity());
                    // Opens DetailsActivity with PREMIUMFIRST false and no "video" extra, unlike
                    // MyDialogFragment, which relaunches this activity class.
                    Intent intent=new Intent(getActivity(),DetailsActivity.class);
                    intent.putExtra(Globals.VIDEO,nextVideoItem);
                    intent.putExtra(Globals.LIST,(Serializable)videoItemList);
                    intent.putExtra(Globals.PREMIUMFIRST,false);
                    intent.putExtra("channelId",channelId);
                    intent.putExtra("channelName",channelName);
                    intent.putExtra(Globals.ISPLAYLIST,true);
                    intent.putExtra(Globals.LOGO_URL,logo_url);
                    Log.d("TAGVIDEO","Globals.PLAYVIDEO = false");
                    Log.d("TAGVIDEO"," Globals.ANUNCIO = false");
                    Globals.PLAYVIDEO=false;
                    Globals.ANUNCIO=false;
                    // Here the next activity starts before this dialog is dismissed and the host
                    // is finished.
                    startActivity(intent);
                    dismiss();
                    getActivity().finish();
                }
            };
            countDownTimer.start();

            // Construir el diàleg
            builder=new Dialog(getActivity());
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            builder.setContentView(dialoglayout);
            // Same key handling as the countdown dialog: all keys are consumed, and Back cancels
            // the timer and dismisses.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.d("PremiumDetailsFragment","ON KEY PRESSED:"+keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // To dismiss the fragment when the back-button is pressed.
                        countDownTimer.cancel();
                        dismiss();
                    }
                    return true;
                }
            });


            return builder;
        }

        /**
         * Stops a pending countdown so onFinish cannot navigate after the dialog is destroyed.
         */
        @Override
        public void onDestroy() {
            countDownTimer.cancel();
            super.onDestroy();
        }
    }
}
