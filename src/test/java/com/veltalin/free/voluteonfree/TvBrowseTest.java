package com.veltalin.free.voluteonfree;

import static com.veltalin.free.voluteonfree.Tv.headers;
import static com.veltalin.free.voluteonfree.Tv.row;
import static com.veltalin.free.voluteonfree.Tv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.valvozo.android.Placements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ly.count.android.sdk.Countly;

/** The TV browse jobs of issue 5, each from its start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TvBrowseTest {
    static {
        TestServer.base();
    }

    /** T1: the fixed channel of channel.json (1) in MainActivity, the launcher. */
    @Test
    public void t1MainActivityShowsTheFixedChannel() throws Exception {
        TestServer.requests(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment rows = (MainFragment) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);

        waitUntil("the channel's rows", () -> headers(rows.getAdapter()).containsAll(Arrays.asList(
                "Premium", "Lista destacada", "Busqueda: receta", "Vídeos subidos", "Cocina rapida", "Postres")));
        waitUntil("the logo", () -> ((ImageView) main.findViewById(R.id.imageView)).getDrawable() != null);
        assertTrue(Countly.sharedInstance().isInitialized());
        assertEquals("Canal Uno", rows.getTitle());

        ObjectAdapter premium = row(rows.getAdapter(), "Premium").getAdapter();
        assertEquals(3, premium.size());
        ListRow query = row(rows.getAdapter(), "Busqueda: receta");
        waitUntil("the query's see-more card", () -> last(query) instanceof SeeMoreQueries);
        ListRow uploads = row(rows.getAdapter(), "Vídeos subidos");
        assertEquals(21, uploads.getAdapter().size());
        assertTrue(last(uploads) instanceof SeeMoreAllVideos);
        // Cocina rapida has 25 videos: 10 cards, then the next page ends the row with "see more".
        ListRow playlist = row(rows.getAdapter(), "Cocina rapida");
        waitUntil("the playlist's see-more card", () -> last(playlist) instanceof SeeMoreUploads);
        // The featured playlist has 25 videos: its first page of 20, then the next page, joins one row.
        ListRow featured = row(rows.getAdapter(), "Lista destacada");
        waitUntil("the featured playlist's second page", () -> featured.getAdapter().size() > 20);

        // Focus on a card blurs its image into the background.
        rows.getOnItemViewSelectedListener().onItemSelected(null, uploads.getAdapter().get(0), null, uploads);
        waitUntil("the blurred background", () -> BackgroundManager.getInstance(main).getDrawable() != null);

        // Channel 1's advertising probability is 1.0: the MAIN_MENU ad is asked for.
        waitUntil("the MAIN_MENU ad request", () -> requested("placement=" + Placements.MAIN_MENU + "&"));
    }

    static Object last(ListRow row) {
        return row.getAdapter().size() == 0 ? null : row.getAdapter().get(row.getAdapter().size() - 1);
    }

    static boolean requested(String part) {
        try {
            return TestServer.requests(false).contains(part);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
