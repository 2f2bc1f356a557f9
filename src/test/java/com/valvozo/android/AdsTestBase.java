package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.veltalin.free.voluteonfree.TestServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.media.CrashReporter;
import app.media.OverlayManager;

/**
 * Runs the SDK as the app does, against the stand-in server (started once per JVM by TestServer,
 * before the SDK's classes load). The SDK keeps its state in statics, which outlive Robolectric's
 * per-test application, so each test starts from an SDK that was never initialised.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    static {
        TestServer.base();
    }

    protected static final String APP_ID = "test-app";
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    protected Application app;
    /** What the listeners heard, in order, e.g. "loaded:VIDEO_END" or "closed:VIDEO_START:true". */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    protected final ColorTvAdListener adListener = new ColorTvAdListener() {
        @Override
        public void onAdLoaded(String placement) {
            events.add("loaded:" + placement);
        }

        @Override
        public void onAdError(String placement, ColorTvError error) {
            events.add("error:" + placement + ":" + error.getErrorCode().name());
        }

        @Override
        public void onAdExpired(String placement) {
            events.add("expired:" + placement);
        }

        @Override
        public void onAdClosed(String placement, boolean watched) {
            events.add("closed:" + placement + ":" + watched);
        }

        @Override
        public void onAdClosed(String placement) {
            events.add("closed:" + placement);
        }
    };

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetAdSdk();
    }

    /** The SDK keeps its state in statics, which outlive a test's application: start it afresh. */
    public static void resetAdSdk() throws Exception {
        clearStatics(AdController.class, "instance", "appContext", "adListener", "contentListener",
                "loadingAdIds", "loadingContentIds", "adExpiryTasks", "contentExpiryTasks");
        clearStatics(ServiceLocator.ClientFactory.class, "instance");
        clearStatics(AdActivity.class, "isPlaying", "currentStrategy");
        clearStatics(ContentRecommendationActivity.class, "isShowing");
        clearStatics(OverlayManager.class, "overlayFragment");
        clearStatics(CrashReporter.class, "defaultHandler", "previousHandler");
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        ColorTvSdk.clearOnCurrencyEarnedListeners();
        TestServer.requests(true);
    }

    private static void clearStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else {
                field.set(null, null);
            }
        }
    }

    /** The app's start-up calls (StartActivity, MainActivity, VideoList). */
    protected void startSdk() {
        // A device has an Android id; Robolectric's has none until given one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        ColorTvSdk.setDebugMode(true);
        ColorTvSdk.init(app, APP_ID);
        ColorTvSdk.addOnCurrencyEarnedListener(new OnCurrencyEarnedListener() {
            @Override
            public void onCurrencyEarned(String placement, int amount, String currencyType) {
                events.add("currency:" + placement + ":" + amount + ":" + currencyType);
            }
        });
        ColorTvSdk.registerAdListener(adListener);
        ColorTvSdk.onCreate();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (at most 20 s). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + "; events " + events + "; requests " + requests());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForEvent(String event) {
        waitFor(event, () -> events.contains(event));
    }

    /** The requests the stand-in server received since the test began, as JSON. */
    protected static String requests() {
        try {
            return TestServer.requests(false);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static int count(String part) {
        String all = requests();
        int n = 0;
        for (int i = all.indexOf(part); i >= 0; i = all.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    protected void waitForRequest(String part) {
        waitFor("a request with " + part, () -> count(part) > 0);
    }

    /** Builds the activity the SDK started, from the intent it started it with. */
    protected <T extends Activity> ActivityController<T> launched(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected void loadAd(String placement) {
        ColorTvSdk.loadAd(placement);
        waitFor("an answer for " + placement, () -> events.stream().anyMatch(
                e -> e.equals("loaded:" + placement) || e.startsWith("error:" + placement + ":")));
    }
}
