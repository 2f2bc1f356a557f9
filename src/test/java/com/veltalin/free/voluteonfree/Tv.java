package com.veltalin.free.voluteonfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.valvozo.android.Placements;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the TV tests: wait on the network, follow started activities, read rows. */
final class Tv {
    private Tv() {
    }

    /** Runs the main looper until cond holds, up to 20 s (Ion and Glide work on their own threads). */
    static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next start of an activity of the class given (or, with a package name, of an intent aimed there). */
    static Intent next(Activity from, String what) {
        final Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                String target = i.getComponent() != null ? i.getComponent().getClassName() : i.getPackage();
                if (what.equals(target) || (target != null && target.endsWith("." + what))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The controller of an activity the test opened. */
    static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : opened) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalArgumentException("not opened here: " + activity);
    }

    /** The device's Google account, buyer@example.com. */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));
    }

    /** MainActivity on the fixed channel, once its rows are in. */
    static MainFragment mainRows(MainActivity main) {
        MainFragment rows = (MainFragment) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitUntil("the channel's rows", () -> headers(rows.getAdapter()).containsAll(java.util.Arrays.asList(
                "Premium", "Vídeos subidos", "Cocina rapida")) && row(rows.getAdapter(), "Premium").getAdapter().size() == 3);
        closeAd(main, Placements.MAIN_MENU);
        return rows;
    }

    /** Clicks a card as the user would: the listener gets the card's view holder and row. */
    static void click(androidx.leanback.app.BrowseFragment rows, ListRow row, Object item) {
        rows.getOnItemViewClickedListener().onItemClicked(card(rows.getActivity()), item, null, row);
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The ad SDK keeps its state in statics, which outlive a test's application: start it afresh. */
    static void resetAdSdk() {
        try {
            com.valvozo.android.AdsTestBase.resetAdSdk();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ad of the placement is asked for, shown, and closed by the user. */
    static void closeAd(Activity from, String placement) {
        waitUntil(placement + " ad request", () -> requested("placement=" + placement + "&"));
        Activity ad = open(next(from, "AdActivity"));
        controller(ad).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean requested(String part) {
        try {
            return TestServer.requests(false).contains(part);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys what the test opened, as leaving the screens would (the app keeps state in statics). */
    static void closeAll() {
        // An ad still loading would report, after the SDK's reset, to the next test's looper.
        waitUntil("the ads still loading", () -> loadingAds().isEmpty());
        // An ad shown but never closed would keep the ad SDK from showing any other.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".AdActivity")) {
                open(i);
            }
        }
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        opened.clear();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException ignored) {
            // a background update the blur timer posted just before its screen went away
        }
    }

    private static java.util.Set<?> loadingAds() {
        try {
            java.lang.reflect.Field field = com.valvozo.android.AdController.class.getDeclaredField("loadingAdIds");
            field.setAccessible(true);
            return (java.util.Set<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Number of cards in the first leanback grid under the view. */
    static int gridCards(View root) {
        View grid = root == null ? null : root.findViewById(androidx.leanback.R.id.browse_grid);
        return grid == null || ((VerticalGridView) grid).getAdapter() == null ? 0
                : ((VerticalGridView) grid).getAdapter().getItemCount();
    }

    static List<String> headers(ObjectAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i) instanceof ListRow) {
                names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
            }
        }
        return names;
    }

    static ListRow row(ObjectAdapter rows, String header) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ListRow && header.equals(((ListRow) rows.get(i)).getHeaderItem().getName())) {
                return (ListRow) rows.get(i);
            }
        }
        return null;
    }

    /** A card view holder, as the click listeners that animate the card image need. */
    static Presenter.ViewHolder card(Activity activity) {
        return new CardPresenter().onCreateViewHolder(new FrameLayout(activity));
    }
}
