/*
 * Starts the SDK with a default uncaught-exception handler already installed, crashes a thread and
 * checks that the crash was stored or sent before that earlier handler ran. It then waits for the
 * error report, a video tracking event, the referrer and the user id, in that order. Every check
 * searches the shared request log from requests() for text, so it proves a request arrived, not
 * how many did.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvozo.android.storage.CrashStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Crash reports are stored and sent; tracking events, the referrer and the user id reach the server. */
public class ReportsTest extends AdsTestBase {

    @Test
    public void reportsReachTheServer() throws Exception {
        // The handler before the SDK's (the platform's ends the process) runs once the crash is saved.
        List<Boolean> savedFirst = new CopyOnWriteArrayList<>();
        // Installed before startSdk so the SDK finds it as the previous default handler; it
        // records one boolean, true if the crash text is already in CrashStorage or in the
        // requests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> savedFirst.add(
                new CrashStorage(app).loadCrashes().toString().contains("crash-for-the-report")
                        || requests().contains("crash-for-the-report")));
        startSdk();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash-for-the-report");
        });
        crashing.start();
        // join returns only after the uncaught exception and every handler have run, so the list
        // is complete here.
        crashing.join();
        // List.of(true) requires that the earlier handler ran exactly once and saw the crash.
        assertEquals(List.of(true), savedFirst);
        waitFor("the crash report", () -> requests().contains("/ads/app/err/" + APP_ID)
                && requests().contains("crash-for-the-report"));

        ColorTvSdk.reportVideoTrackingEvent(Placements.VIDEO_START, "progress", 30L);
        waitForRequest("/ads/ct/evt/" + APP_ID);
        assertTrue(requests().contains("progress"));

        ColorTvSdk.registerReferrer(app, "utm_source=test");
        waitFor("the referrer", () -> requests().contains("utm_source=test"));

        ColorTvSdk.setUserId("user-42");
        // The user id travels as a PUT on the session path, matched in the logged request's JSON
        // text.
        waitFor("the user id", () -> requests().contains("\"PUT\",\"path\":\"/ads/app/sess/" + APP_ID)
                && requests().contains("user-42"));
    }
}
