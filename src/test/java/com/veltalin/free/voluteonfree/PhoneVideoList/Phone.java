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
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the phone screens against the stand-in servers: waits, the account, the splash of a channel, rows and cards. */
final class Phone {

    static {
        TestServer.base();
    }

    private Phone() {
    }

    /** Runs the main looper until the condition holds (at most 20 s); Ion and Glide answer on their own threads. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    /** The device's Google account: buyer@example.com, unless a test says otherwise. */
    static String account = "buyer@example.com";

    /** The device has the Google account, and the app may read it. */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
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

    /** The intent SplashMobileActivity opens VideoList with, for channel.json's channel (1) or another. */
    static Intent splashIntent(int canalId) {
        SplashMobileActivity splash = canalId == 1
                ? Robolectric.buildActivity(SplashMobileActivity.class).setup().get() : splash(canalId);
        return started(splash, VideoList.class);
    }

    /** VideoList as the splash opens it for the signed-in account, once its rows are all there. */
    static VideoList videoList(int canalId, int rows) {
        return open(canalId, rows).get();
    }

    static ActivityController<VideoList> open(int canalId, int rows) {
        signIn();
        ActivityController<VideoList> list = Robolectric.buildActivity(VideoList.class, splashIntent(canalId)).setup();
        RecyclerView recycler = list.get().findViewById(R.id.recycler_rows);
        waitUntil(rows + " rows", () -> recycler.getAdapter().getItemCount() == rows);
        return list;
    }

    static void installYouTube(Activity activity) {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(activity.getPackageManager()).installPackage(youtube);
    }

    /** The requests the stand-in servers received, as JSON. */
    static String requests() {
        try {
            return TestServer.requests(false);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the rows to the given one, lays it out and returns its view. */
    static View row(VideoList list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_rows);
        recycler.scrollToPosition(position);
        View[] row = new View[1];
        waitUntil("row " + position, () -> {
            RecyclerView.ViewHolder h = recycler.findViewHolderForAdapterPosition(position);
            return h != null && (row[0] = h.itemView) != null;
        });
        return row[0];
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
    }

    /** The card at the given place of a row, scrolled into view (binding it may load the next page). */
    static View card(View row, int position) {
        RecyclerView cards = row.findViewById(R.id.recycler_row);
        cards.scrollToPosition(position);
        // Lays the row out at once, as the next frame would.
        cards.measure(View.MeasureSpec.makeMeasureSpec(cards.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cards.getHeight(), View.MeasureSpec.EXACTLY));
        cards.layout(cards.getLeft(), cards.getTop(), cards.getRight(), cards.getBottom());
        View[] card = new View[1];
        waitUntil("card " + position, () -> {
            RecyclerView.ViewHolder h = cards.findViewHolderForAdapterPosition(position);
            return h != null && (card[0] = h.itemView) != null;
        });
        return card[0];
    }
}
