package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valvozo.android.AdController;
import com.valvozo.android.AdsTestBase;
import com.valvozo.android.Placements;
import com.valvozo.android.ui.AdActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * VideoList's ads by the channel's probabilities (channel 1: all 1.0, channel 2: all 0.0), each
 * test from an ad SDK that was never initialised.
 */
public class PhoneAdsTest extends AdsTestBase {

    /** The MAIN_MENU ad at start and the exit ad on Back; none with probability 0. */
    @Test
    public void theMainMenuAdAtStartAndTheExitAdOnBack() throws Exception {
        VideoList list = Phone.videoList(1, 6);
        waitForRequest("placement=" + Placements.MAIN_MENU + "&");
        Phone.started(list, AdActivity.class);                 // up, so its featured request is in too
        list.onBackPressed();
        waitForRequest("placement=" + Placements.APP_CLOSE + "&");

        int asked = count("placement=" + Placements.MAIN_MENU + "&");
        Phone.videoList(2, 6);
        waitForRequest("advertising/id_canal=2");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, count("placement=" + Placements.MAIN_MENU + "&"));
    }

    /**
     * A free video waits for the VIDEO_START ad and plays when it closes; coming back
     * from the video asks for the VIDEO_END ad.
     */
    @Test
    public void aFreeVideoPlaysAfterTheStartAdAndTheEndAdFollowsIt() {
        ActivityController<VideoList> controller = Phone.open(1, 6);
        VideoList list = controller.get();
        Phone.installYouTube(list);
        shadowOf(list).clearNextStartedActivities();

        Phone.card(Phone.row(list, 0), 0).performClick();
        waitForRequest("placement=" + Placements.VIDEO_START + "&");
        // Other ads of the screen (MAIN_MENU) may start meanwhile; YouTube must not.
        for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertNotEquals("com.google.android.youtube", i.getPackage());
        }

        controller.pause();                                    // the ad is up
        AdController.notifyAdClosed(Placements.VIDEO_START, true);
        Phone.waitUntil("YouTube", () -> {
            Intent i = shadowOf(list).getNextStartedActivity();
            return i != null && "com.google.android.youtube".equals(i.getPackage());
        });
        controller.resume().pause();                           // the ad closes, the video starts
        assertFalse(requests().contains("placement=" + Placements.VIDEO_END + "&"));
        controller.resume();                                   // back from the video
        waitForRequest("placement=" + Placements.VIDEO_END + "&");
    }
}
