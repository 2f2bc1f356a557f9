/*
 * Drives the SDK's content-recommendation flow in Robolectric. A registered listener turns each
 * callback into a prefixed string in events. The test loads recommendations for one placement and
 * video id, checks the request path, and opens the activity the SDK started. It then clicks the
 * first grid item and waits for the chosen callback. The closed callback is awaited only after the
 * activity is torn down.
 */
package com.valvozo.android;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.valvozo.android.ui.ContentRecommendationActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Content recommendations load, show, and report the chosen video and the close. */
public class ContentRecommendationTest extends AdsTestBase {

    /**
     * Runs with a 1280x720dp landscape screen configuration.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void chosenRecommendationReachesTheListener() {
        startSdk();
        ColorTvSdk.registerContentRecommendationListener(new ColorTvContentRecommendationListener() {
            @Override
            public void onLoaded(String placement) {
                events.add("content-loaded:" + placement);
            }

            @Override
            public void onError(String placement, ColorTvError error) {
                events.add("content-error:" + placement + ":" + error.getErrorCode());
            }

            @Override
            public void onClosed(String placement) {
                events.add("content-closed:" + placement);
            }

            @Override
            public void onContentChosen(String videoId, String videoUrl) {
                // Only whether the url ends with the expected path is logged, so the event string
                // does not depend on the server's host or port.
                events.add("chosen:" + videoId + ":" + videoUrl.endsWith("/media/clip.mp4"));
            }
        });

        ColorTvSdk.loadContentRecommendation(Placements.VIDEO_END, "uno00000001");
        waitForEvent("content-loaded:" + Placements.VIDEO_END);
        // The load request must carry the app id, the placement and the given video id as a query
        // parameter.
        assertTrue(requests().contains("/ads/ct/rec/" + APP_ID + "/" + Placements.VIDEO_END + "?videoId=uno00000001"));

        ColorTvSdk.showContentRecommendation(Placements.VIDEO_END);
        ActivityController<ContentRecommendationActivity> controller = launched(ContentRecommendationActivity.class);
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.rvGrid);
        // The RecyclerView binds its rows as the main looper runs, so the test polls until
        // position 0 has a view holder before clicking it.
        waitFor("the first recommendation", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForEvent("chosen:uno00000002:true");

        // The closed callback is waited for only once the activity has gone through pause, stop
        // and destroy.
        controller.pause().stop().destroy();
        waitForEvent("content-closed:" + Placements.VIDEO_END);
    }
}
