package com.veltalin.free.voluteonfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

import org.robolectric.Robolectric;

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

    /** The next activity `from` started, after waiting for it. */
    static Intent next(Activity from, String what) {
        final Intent[] found = new Intent[1];
        waitUntil(what, () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
