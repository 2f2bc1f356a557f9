package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.VideoView;

import com.valvozo.android.ui.AdActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.media.OverlayManager;

/** A3: AdActivity shows a video ad, an engagement ad flow and a units center. */
public class ShowAdTest extends AdsTestBase {

    private ActivityController<AdActivity> show(String placement) {
        startSdk();
        loadAd(placement);
        assertTrue(events.toString(), events.contains("loaded:" + placement));
        ColorTvSdk.showAd(placement);
        return launched(AdActivity.class);
    }

    private static void complete(AdActivity activity) {
        VideoView video = (VideoView) activity.findViewById(R.id.vVideo);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void videoAdPlaysTheDownloadedMediaAndFinishesAtItsEnd() {
        AdActivity activity = show(Placements.VIDEO_START).get();

        VideoView video = (VideoView) activity.findViewById(R.id.vVideo);
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().contains("colorTvMedia"));
        complete(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engagementAdShowsVideoThenProductThenSubscriptionForm() {
        AdActivity activity = show(Placements.STAGE_OPEN).get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VideoFragment"));

        complete(activity);
        waitFor("the product ad", () -> activity.getFragmentManager().findFragmentByTag("SingleAdFragment") != null
                && activity.findViewById(R.id.tvAppTitle) != null);
        activity.findViewById(R.id.ivCloseButton).performClick();
        waitFor("the subscription form", () -> activity.findViewById(R.id.etEmail) != null);

        ((EditText) activity.findViewById(R.id.etEmail)).setText("viewer@example.com");
        activity.findViewById(R.id.btnAction).performClick();
        waitForRequest("/ads/ad/info/" + APP_ID);
        assertTrue(requests().contains("viewer@example.com"));
        Fragment form = activity.getFragmentManager().findFragmentByTag("SubscriptionFragment");
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.layoutThankYou).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void unitsCenterShowsFeaturedUnitGridPagesImpressionsAndClicks() {
        AdActivity activity = show(Placements.MAIN_MENU).get();
        assertEquals(1, count("&type=featured"));

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvGrid);
        View featured = activity.findViewById(R.id.layoutFeaturedAd);
        waitFor("the featured image", () -> !OverlayManager.isOverlayShown() && featured.getAnimation() != null);
        // Robolectric draws no frames, so the featured unit's widening is run to its end here.
        Animation widen = featured.getAnimation();
        long start = SystemClock.uptimeMillis();
        widen.getTransformation(start, new Transformation());
        widen.getTransformation(start + widen.getDuration() + 1, new Transformation());
        waitFor("the featured unit", () -> activity.findViewById(R.id.btnAction).getVisibility() == View.VISIBLE);
        assertEquals(6, grid.getAdapter().getItemCount());
        waitForRequest("/impression/");

        // Focus on the last row asks for the next page.
        grid.scrollToPosition(5);
        waitFor("the last card", () -> grid.findViewHolderForAdapterPosition(5) != null);
        grid.findViewHolderForAdapterPosition(5).itemView.requestFocus();
        waitFor("the next page", () -> grid.getAdapter().getItemCount() == 10);
        assertEquals(1, count("&pageToken=6"));

        grid.scrollToPosition(0);
        waitFor("the first card", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForRequest("/click/0");
        assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
