/*
 * Drives AdActivity through the SDK: show() starts it, loads a placement, requires its loaded
 * event, shows it and returns the launched activity's controller. Robolectric plays no video, so
 * complete() fires the completion listener that the activity set on vVideo, as the end of playback
 * would. The tests cover a plain video ad, the engagement flow from video to product to
 * subscription form, a flow item the activity cannot show, overlay state shared between
 * activities, and the units center grid with its featured unit, paging, impressions, clicks and
 * card reuse. Requests are checked through requests() and count() on the shared log.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.VideoView;

import com.valvozo.android.ui.AdActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import app.media.AdResponse;
import app.media.OverlayManager;

/** AdActivity shows a video ad, an engagement ad flow and a units center. */
public class ShowAdTest extends AdsTestBase {

    private ActivityController<AdActivity> show(String placement) {
        startSdk();
        loadAd(placement);
        // The message prints every event, so a failed load shows what arrived instead.
        assertTrue(events.toString(), events.contains("loaded:" + placement));
        ColorTvSdk.showAd(placement);
        return launched(AdActivity.class);
    }

    private static void complete(AdActivity activity) {
        VideoView video = (VideoView) activity.findViewById(R.id.vVideo);
        // The MediaPlayer argument is null.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void videoAdPlaysTheDownloadedMediaAndFinishesAtItsEnd() {
        AdActivity activity = show(Placements.VIDEO_START).get();

        VideoView video = (VideoView) activity.findViewById(R.id.vVideo);
        // The message shows the actual URI when it lacks colorTvMedia.
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().contains("colorTvMedia"));
        complete(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engagementAdShowsVideoThenProductThenSubscriptionForm() {
        AdActivity activity = show(Placements.STAGE_OPEN).get();
        // The engagement placement opens on the video fragment.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VideoFragment"));

        complete(activity);
        // The fragment switch is committed on the looper, so the test waits until the product
        // fragment and its title view are present.
        waitFor("the product ad", () -> activity.getFragmentManager().findFragmentByTag("SingleAdFragment") != null
                && activity.findViewById(R.id.tvAppTitle) != null);
        // Closing the product ad moves on to the subscription form.
        activity.findViewById(R.id.ivCloseButton).performClick();
        waitFor("the subscription form", () -> activity.findViewById(R.id.etEmail) != null);

        ((EditText) activity.findViewById(R.id.etEmail)).setText("viewer@example.com");
        activity.findViewById(R.id.btnAction).performClick();
        waitForRequest("/ads/ad/info/" + APP_ID);
        // The typed email must be in the ad info request.
        assertTrue(requests().contains("viewer@example.com"));
        Fragment form = activity.getFragmentManager().findFragmentByTag("SubscriptionFragment");
        // Once sent, the form switches to its thank-you layout.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.layoutThankYou).getVisibility());
    }

    @Test
    public void backAfterTheSubscriptionLetsTheVideoPlayToItsEnd() {
        AdActivity activity = show(Placements.STAGE_OPEN).get();
        VideoView video = (VideoView) activity.findViewById(R.id.vVideo);
        // A click on the running video goes straight to the subscription form, skipping the
        // product ad.
        video.performClick();
        waitFor("the subscription form", () -> activity.findViewById(R.id.etEmail) != null);
        ((EditText) activity.findViewById(R.id.etEmail)).setText("viewer@example.com");
        activity.findViewById(R.id.btnAction).performClick();

        // Back is sent as a down and up pair, as a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // After Back the video is in START state again, so playback resumes and its end still
        // finishes the activity.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        complete(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flowAdWithNeitherImageNorProductActionFinishes() throws Exception {
        startSdk();
        // An appstore item with a link action, no image and no product action.
        JSONObject item = new JSONObject("{\"type\":\"appstore\",\"title\":\"Enlace\",\"action\":{\"type\":\"link\"}}");
        // Put straight into the ad storage under a new placement, so no load request is needed.
        ServiceLocator.ClientFactory.getInstance().getAdStorage().put("LINK_AD",
                new AdResponse(new JSONObject().put("type", "interstitial").put("items", new JSONArray().put(item))));
        ColorTvSdk.showAd("LINK_AD");
        // The activity finishes as soon as it starts.
        assertTrue(launched(AdActivity.class).get().isFinishing());
    }

    @Test
    public void overlayShownInOneActivityIsHiddenFromAnother() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        OverlayManager.showOverlayOpaque(first);
        // The overlay is shown through the main looper, so it is idled before hiding.
        shadowOf(Looper.getMainLooper()).idle();
        OverlayManager.hideOverlay(second);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding from the second activity still clears the overlay shown in the first.
        assertFalse(OverlayManager.isOverlayShown());
        assertNull(first.getFragmentManager().findFragmentById(99));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void unitsCenterShowsFeaturedUnitGridPagesImpressionsAndClicks() throws Exception {
        AdActivity activity = show(Placements.MAIN_MENU).get();
        // Exactly one featured request is sent on opening.
        assertEquals(1, count("&type=featured"));

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvGrid);
        View featured = activity.findViewById(R.id.layoutFeaturedAd);
        // The featured unit gets its animation only once the overlay is gone.
        waitFor("the featured image", () -> !OverlayManager.isOverlayShown() && featured.getAnimation() != null);
        // Robolectric draws no frames, so the featured unit's widening is run to its end here.
        Animation widen = featured.getAnimation();
        long start = SystemClock.uptimeMillis();
        // The first call starts the animation at start; the second, past its duration, ends it, as
        // a drawn frame would.
        widen.getTransformation(start, new Transformation());
        widen.getTransformation(start + widen.getDuration() + 1, new Transformation());
        waitFor("the featured unit", () -> activity.findViewById(R.id.btnAction).getVisibility() == View.VISIBLE);
        // The first page holds six units.
        assertEquals(6, grid.getAdapter().getItemCount());
        waitForRequest("/impression/0");
        // Showing the featured unit is no click.
        assertEquals(0, count("/click/featured"));

        // Focus on the last row asks for the next page, once while it is on its way.
        grid.scrollToPosition(5);
        waitFor("the last card", () -> grid.findViewHolderForAdapterPosition(5) != null);
        grid.findViewHolderForAdapterPosition(5).itemView.requestFocus();
        // Position 4 is focused while the page is still loading; it must not ask again.
        grid.findViewHolderForAdapterPosition(4).itemView.requestFocus();
        waitFor("the next page", () -> grid.getAdapter().getItemCount() >= 10);
        // Any second page request gets time to arrive before the counts are checked.
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, grid.getAdapter().getItemCount());
        // A single request with pageToken=6 was sent.
        assertEquals(1, count("&pageToken=6"));

        grid.scrollToPosition(0);
        waitFor("the first card", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForRequest("/click/0");
        // A card click also starts a VIEW intent.
        assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());

        // A reused card shows the rating, price and reviews that its earlier item lacked.
        RecyclerView.ViewHolder card = grid.getAdapter().createViewHolder(grid, 0);
        ((app.media.AdViewHolder) card).bindContent(new AdResponse.AdUnit(new JSONObject(
                "{\"type\":\"appstore\",\"backgroundUrl\":\"\",\"iconUrl\":\"\"}")));
        ((app.media.AdViewHolder) card).bindContent(new AdResponse.AdUnit(new JSONObject(
                "{\"type\":\"appstore\",\"backgroundUrl\":\"\",\"iconUrl\":\"\",\"rating\":4,\"price\":\"Gratis\",\"reviewCount\":3}")));
        // The first bind had none of rating, price or reviews; after the second every one of these
        // seven views must be visible again.
        for (int id : new int[] {R.id.tvRating, R.id.ivRatingStar, R.id.vContentSeparator1, R.id.tvAppPrice,
                R.id.vContentSeparator2, R.id.tvReview, R.id.ivReviewIcon}) {
            assertEquals(View.VISIBLE, card.itemView.findViewById(id).getVisibility());
        }
    }
}
