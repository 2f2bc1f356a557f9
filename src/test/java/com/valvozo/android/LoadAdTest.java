package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** loadAd answers onAdLoaded, NO_ADS, NETWORK_ERROR, and a stored ad without a new request. */
public class LoadAdTest extends AdsTestBase {

    @Test
    public void loadAdReportsEachOutcome() throws Exception {
        startSdk();

        loadAd(Placements.VIDEO_END);
        assertTrue(events.toString(), events.contains("loaded:" + Placements.VIDEO_END));
        String request = "/ads/ad/req?app=" + APP_ID + "&placement=" + Placements.VIDEO_END;
        assertEquals(1, count(request));

        // The stored, unexpired ad answers at once; the server hears nothing new.
        events.clear();
        loadAd(Placements.VIDEO_END);
        assertTrue(events.toString(), events.contains("loaded:" + Placements.VIDEO_END));
        assertEquals(1, count(request));

        loadAd(Placements.STORE_OPEN);
        assertTrue(events.toString(), events.contains("error:" + Placements.STORE_OPEN + ":NO_ADS"));

        // With the server gone (a port that nothing listens on), the request fails.
        String server = System.getProperty("voluteon.server");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("voluteon.server", "http://127.0.0.1:" + closedPort + "/");
        try {
            loadAd(Placements.MAIN_MENU);
        } finally {
            System.setProperty("voluteon.server", server);
        }
        assertTrue(events.toString(), events.contains("error:" + Placements.MAIN_MENU + ":NETWORK_ERROR"));
    }
}
