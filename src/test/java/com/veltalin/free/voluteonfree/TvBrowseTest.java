package com.veltalin.free.voluteonfree;

import static com.veltalin.free.voluteonfree.Tv.headers;
import static com.veltalin.free.voluteonfree.Tv.row;
import static com.veltalin.free.voluteonfree.Tv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.valvozo.android.Placements;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        MainActivity main = Tv.start(MainActivity.class, null);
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
        waitUntil("the MAIN_MENU ad request", () -> Tv.requested("placement=" + Placements.MAIN_MENU + "&"));
    }

    /** T2: StartActivity's button, the channel grid, a channel with playlists and one without. */
    @Test
    public void t2StartActivityOpensTheChosenChannel() {
        StartActivity start = Tv.start(StartActivity.class, null);
        start.findViewById(R.id.btnChannels).performClick();
        VerticalGridActivity gridActivity = Tv.open(Tv.next(start, "VerticalGridActivity"));
        VerticalGridFragment grid = (VerticalGridFragment) gridActivity.getFragmentManager()
                .findFragmentById(R.id.vertical_grid_fragment);
        waitUntil("the channels", () -> grid.getAdapter().size() == 3);

        // Canal Dos has playlists: its rows open in MainActivity.
        grid.getOnItemViewClickedListener().onItemClicked(null, grid.getAdapter().get(1), null, null);
        Intent toMain = Tv.next(gridActivity, "MainActivity");
        assertEquals(2, toMain.getIntExtra("canalId", 0));
        MainActivity main = Tv.open(toMain);
        MainFragment rows = (MainFragment) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitUntil("Canal Dos's rows", () -> headers(rows.getAdapter()).containsAll(Arrays.asList(
                "Premium", "Busqueda: viaje", "Vídeos subidos", "Europa", "America")));
        assertEquals("Canal Dos", rows.getTitle());

        // Canal Tres has none: its uploads open in the uploads-only page.
        grid.getOnItemViewClickedListener().onItemClicked(null, grid.getAdapter().get(2), null, null);
        Intent toPage = Tv.next(gridActivity, "PageAndListRowActivity");
        assertEquals(PageAndListRowActivity.class.getName(), toPage.getComponent().getClassName());
        PageAndListRowActivity page = Tv.open(toPage);
        waitUntil("Canal Tres's 8 uploads", () -> Tv.gridCards(page.getWindow().getDecorView()) == 8);
    }

    @Before
    public void fresh() {
        Tv.resetAdSdk();
    }

    @After
    public void close() {
        Tv.closeAll();
    }

    static Object last(ListRow row) {
        return row.getAdapter().size() == 0 ? null : row.getAdapter().get(row.getAdapter().size() - 1);
    }
}
