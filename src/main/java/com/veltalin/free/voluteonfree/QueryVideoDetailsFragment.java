/*
 * Shows a search result's details: title and description, its medium thumbnail as the image, and a
 * single Play action. The result comes from the "video" Intent extra. Its context and item are
 * kept in static fields so the ad listeners can read them after the ad, outside this fragment.
 * Play only loads the STORE_OPEN ad; the ad listeners then start the YouTube app.
 */
package com.veltalin.free.voluteonfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.Placements;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;

/**
 * Details of a search result (the "video" extra). Play loads the STORE_OPEN ad; the ad listeners
 * start the YouTube app for mSelectedVideo when the ad closes or fails.
 */
public class QueryVideoDetailsFragment extends DetailsFragment {
    private static final int ACTION_PLAY = 1;
    /**
     * The application context is kept, not the Activity, so the static reference outlives no
     * screen.
     */
    public static Context ctx;
    public static QueryVideoItem mSelectedVideo;
    public static boolean playVideo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity().getApplicationContext();
        // Overwrites the shared item each time a details screen is created; the ad listeners use
        // whichever result was opened last.
        mSelectedVideo = (QueryVideoItem) getActivity().getIntent().getSerializableExtra("video");

        CustomFullWidthDetailsOverviewRowPresenter detailsPresenter =
                new CustomFullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(),
                        new DetailsOverviewLogoPresenter());
        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                if (action.getId() == ACTION_PLAY) {
                    // Playback is not started here; it happens only after the ad closes or fails.
                    ColorTvSdk.loadAd(Placements.STORE_OPEN);
                }
            }
        });
        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(selector);

        final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedVideo);
        SparseArrayObjectAdapter actions = new SparseArrayObjectAdapter();
        // The action is stored under its own id, which is the id the click listener tests.
        actions.set(ACTION_PLAY, new Action(ACTION_PLAY, getString(R.string.reproducir)));
        row.setActionsAdapter(actions);
        // The thumbnail arrives asynchronously; the row shows no image until onResourceReady runs.
        Glide.with(this)
                .load(mSelectedVideo.getSnippet().getThumbnails().getMedium().getUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        row.setImageBitmap(getActivity(), resource);
                    }
                });
        adapter.add(row);
        setAdapter(adapter);
    }
}
