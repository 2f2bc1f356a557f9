package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Drives the phone screens against the stand-in servers: waits, the splash of a given channel. */
final class Phone {

    static {
        TestServer.base();
    }

    private Phone() {
    }

    /** Runs the main looper until the condition holds; Ion and Glide answer on their own threads. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start the given one and returns that intent; other intents are passed over. */
    static Intent started(Activity activity, Class<?> cls) {
        Intent[] next = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The device's Google account is buyer@example.com, and the app may read it. */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));
    }

    /** The splash with channel.json holding {"canalId": id}, as a build for another channel would ship it. */
    static Splash splash(int canalId) {
        Splash.json = "{\"canalId\": " + canalId + "}";
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(s);
        return s;
    }

    /** SplashMobileActivity reading its channel.json from a field instead of the app's assets. */
    public static class Splash extends SplashMobileActivity {
        static String json;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.PhoneTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public String loadJSONFromAsset() {
            return json;
        }
    }
}
