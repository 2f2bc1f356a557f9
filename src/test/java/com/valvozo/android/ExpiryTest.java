package com.valvozo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/** An ad whose expiry date passes while it is stored reaches onAdExpired. */
public class ExpiryTest extends AdsTestBase {

    @Test
    public void storedAdExpires() throws Exception {
        startSdk();
        loadAd(Placements.APP_CLOSE);   // the stand-in's APP_CLOSE ad lives 3 s

        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitForEvent("expired:" + Placements.APP_CLOSE);
    }
}
