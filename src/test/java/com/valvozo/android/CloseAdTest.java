package com.valvozo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.valvozo.android.ui.AdActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Closing a shown ad reaches both onAdClosed forms, and the currency poll then pays. */
public class CloseAdTest extends AdsTestBase {

    @Test
    public void closedAdIsReportedAndItsRewardPaid() throws Exception {
        startSdk();
        loadAd(Placements.VIDEO_START);
        ColorTvSdk.showAd(Placements.VIDEO_START);
        ActivityController<AdActivity> controller = launched(AdActivity.class);

        // The user watches the video (longer than the SDK's 2 s poll throttle) to its end.
        waitForRequest("/impression/");
        Thread.sleep(2100);
        VideoView video = (VideoView) controller.get().findViewById(R.id.vVideo);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        waitForEvent("closed:" + Placements.VIDEO_START + ":true");
        assertTrue(events.toString(), events.contains("closed:" + Placements.VIDEO_START));
        waitForEvent("currency:Juego de prueba:10:monedas");
    }
}
