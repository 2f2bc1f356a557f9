package com.veltalin.free.voluteonfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the TV tests: wait on the network, follow started activities, read rows. */
final class Tv {
    private Tv() {
    }

    /** Runs the main looper until cond holds, up to 10 s (Ion and Glide work on their own threads). */
    static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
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

    /** Destroys what the test opened, as leaving the screens would (the app keeps state in statics). */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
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
