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
import com.veltalin.free.voluteonfree.model.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ly.count.android.sdk.Countly;

/** The TV browse jobs of issue 5, each from its start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TvBrowseTest {
    static {
        TestServer.base();
    }

    /** The fixed channel of channel.json (1) in MainActivity, the launcher. */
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

    /**
     * On Canal Cuatro: rows that load together each count their own cards (playlists of 8, and one of 21 that
     * shows 10 and "see more"), and a card of the second premium category opens with that category's list.
     */
    @Test
    public void rowsThatLoadTogetherKeepTheirOwnCards() {
        MainActivity main = Tv.start(MainActivity.class, new Intent().putExtra("canalId", 4));
        MainFragment rows = (MainFragment) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitUntil("the playlists' rows", () -> headers(rows.getAdapter()).containsAll(Arrays.asList("Tapas", "Sopas", "Arroces"))
                && last(row(rows.getAdapter(), "Arroces")) instanceof SeeMoreUploads
                && last(row(rows.getAdapter(), "Tapas")) != null && last(row(rows.getAdapter(), "Sopas")) != null);
        assertEquals(8, row(rows.getAdapter(), "Tapas").getAdapter().size());
        assertEquals(8, row(rows.getAdapter(), "Sopas").getAdapter().size());
        assertEquals(11, row(rows.getAdapter(), "Arroces").getAdapter().size());

        ListRow clasicos = row(rows.getAdapter(), "Clasicos");
        Object card = clasicos.getAdapter().get(0);
        Tv.click(rows, clasicos, card);
        List<?> list = (List<?>) Tv.next(main, "DetailsActivity").getSerializableExtra(Globals.LIST);
        assertEquals(2, list.size());
        assertTrue(list.contains(card));
    }

    /** StartActivity's button, the channel grid, a channel with playlists and one without. */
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

    /** The grid's search orb opens the channel search; the channel chosen opens as from the grid. */
    @Test
    public void t3ChannelSearch() {
        VerticalGridActivity gridActivity = Tv.start(VerticalGridActivity.class, null);
        VerticalGridFragment grid = (VerticalGridFragment) gridActivity.getFragmentManager()
                .findFragmentById(R.id.vertical_grid_fragment);
        waitUntil("the channels", () -> grid.getAdapter().size() == 3);
        grid.getView().findViewById(androidx.leanback.R.id.title_orb).performClick();
        Intent toSearch = Tv.next(gridActivity, "SearchChannelActivity");
        assertEquals(5, toSearch.getParcelableArrayListExtra("listChannels").size());   // Canales Cuatro and Cinco too, kept out of the grid

        SearchChannelActivity search = Tv.open(toSearch);
        SearchChannelActivity.ChannelSearchFragment f = (SearchChannelActivity.ChannelSearchFragment)
                search.getFragmentManager().findFragmentById(android.R.id.content);
        f.setSearchQuery("dos", true);
        ListRow results = (ListRow) f.getResultsAdapter().get(0);
        assertEquals(1, results.getAdapter().size());
        ((androidx.leanback.app.RowsFragment) f.getChildFragmentManager().findFragmentById(androidx.leanback.R.id.lb_results_frame))
                .getOnItemViewClickedListener().onItemClicked(null, results.getAdapter().get(0), null, results);
        assertTrue(search.isFinishing());

        Tv.controller(gridActivity).pause().resume();
        assertEquals(2, Tv.next(gridActivity, "MainActivity").getIntExtra("canalId", 0));
    }

    /** The three "see more" grids, each paging, and a card opening the video's details. */
    @Test
    public void t7SeeMoreGrids() {
        MainActivity main = Tv.start(MainActivity.class, null);
        MainFragment rows = Tv.mainRows(main);
        ListRow uploads = row(rows.getAdapter(), "Vídeos subidos");
        ListRow query = row(rows.getAdapter(), "Busqueda: receta");
        ListRow playlist = row(rows.getAdapter(), "Cocina rapida");
        waitUntil("the see-more cards", () -> last(query) instanceof SeeMoreQueries && last(playlist) instanceof SeeMoreUploads);

        // All uploads (61): a page of 50, then the rest when focus nears the end.
        Tv.click(rows, uploads, last(uploads));
        Intent toAll = Tv.next(main, "VerticalGridUploadsActivity");
        assertEquals("Vídeos subidos", toAll.getStringExtra("playlistName"));
        pages(Tv.open(toAll), true);

        // A playlist (25: one page) and a query (more than 50: paging).
        Tv.click(rows, playlist, last(playlist));
        androidx.leanback.app.VerticalGridFragment videos = pages(Tv.open(Tv.next(main, "VerticalGridUploadsActivity")), false);
        // Its cards carry the video's id, not the playlist item's.
        assertEquals(((VideoItem) playlist.getAdapter().get(0)).getVideoId(), ((VideoItem) videos.getAdapter().get(0)).getVideoId());
        Tv.click(rows, query, last(query));
        androidx.leanback.app.VerticalGridFragment queries = pages(Tv.open(Tv.next(main, "VerticalGridQueriesActivity")), true);

        // A card of the first page, after the second has loaded, opens the video's details with a list that holds it.
        Object card = queries.getAdapter().get(0);
        queries.getOnItemViewClickedListener().onItemClicked(Tv.card(queries.getActivity()), card, null, null);
        Intent toDetails = Tv.next(queries.getActivity(), "DetailsActivity");
        assertEquals(card, toDetails.getSerializableExtra(Globals.VIDEO));
        assertTrue(((List<?>) toDetails.getSerializableExtra(Globals.LIST)).contains(card));
    }

    /** Waits for the first page; with more results, focus on a card near its end loads the next one. */
    static androidx.leanback.app.VerticalGridFragment pages(android.app.Activity activity, boolean more) {
        androidx.leanback.app.VerticalGridFragment grid = (androidx.leanback.app.VerticalGridFragment)
                activity.getFragmentManager().findFragmentById(android.R.id.content);
        waitUntil("the first page", () -> grid.getAdapter() != null && grid.getAdapter().size() > 20);
        if (more) {
            ObjectAdapter cards = grid.getAdapter();
            int first = cards.size();
            grid.getGridPresenter().getOnItemViewSelectedListener().onItemSelected(null, cards.get(first - 3), null, null);
            waitUntil("the next page", () -> cards.size() > first);
        }
        return grid;
    }

    /** In-channel search from MainFragment's orb, and from a screen that sends no extras. */
    @Test
    public void t8InChannelSearch() {
        MainActivity main = Tv.start(MainActivity.class, null);
        MainFragment rows = Tv.mainRows(main);
        waitUntil("the featured playlist", () -> row(rows.getAdapter(), "Lista destacada").getAdapter().size() > 20);
        rows.getView().findViewById(androidx.leanback.R.id.title_orb).performClick();
        Intent toSearch = Tv.next(main, "SearchActivity");
        assertEquals("UCcanalUno00000000000000", toSearch.getStringExtra("channelId"));

        SearchFragment search = (SearchFragment) Tv.open(toSearch).getFragmentManager().findFragmentById(android.R.id.content);
        search.onQueryTextSubmit("gazpacho");
        ListRow results = (ListRow) search.getResultsAdapter().get(0);
        int local = results.getAdapter().size();
        assertTrue("a local match", local >= 1);
        waitUntil("the channel's YouTube results", () -> results.getAdapter().size() > local);

        // The search key opens it with no extras: only the YouTube search runs.
        main.onSearchRequested();
        SearchFragment bare = (SearchFragment) Tv.open(Tv.next(main, "SearchActivity")).getFragmentManager()
                .findFragmentById(android.R.id.content);
        bare.onQueryTextSubmit("gazpacho");
        ListRow bareResults = (ListRow) bare.getResultsAdapter().get(0);
        waitUntil("the YouTube results", () -> bareResults.getAdapter().size() > 0);
    }

    /** Back on MainActivity asks for the APP_CLOSE ad (channel 1's probability is 1.0) and closes. */
    @Test
    public void t10BackLoadsTheCloseAd() {
        MainActivity main = Tv.start(MainActivity.class, null);
        Tv.mainRows(main);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        waitUntil("the APP_CLOSE ad request", () -> Tv.requested("placement=" + Placements.APP_CLOSE + "&"));
    }

    /** A card of the uploads-only page opens the details screen with the video it reads, and the int channel id. */
    @Test
    public void uploadsPageCardOpensDetailsWithAVideoItem() {
        Intent intent = new Intent().putExtra("playlistId", "UUcanalTres0000000000000").putExtra("playlistName", "Vídeos subidos")
                .putExtra("channelId", "UCcanalTres0000000000000").putExtra("canalId", 3).putExtra("channelName", "Canal Tres");
        MainFragment.color = "#2E7D32"; // as the grid sets it before opening this page
        PageAndListRowActivity page = Tv.start(PageAndListRowActivity.class, intent);
        waitUntil("the uploads", () -> Tv.gridCards(page.getWindow().getDecorView()) == 8);
        android.view.View card = ((androidx.leanback.widget.VerticalGridView) page.getWindow().getDecorView()
                .findViewById(androidx.leanback.R.id.browse_grid)).getChildAt(0);
        while (!(card instanceof androidx.leanback.widget.ImageCardView)) {
            card = ((android.view.ViewGroup) card).getChildAt(0);
        }
        card.performClick();
        Intent toDetails = Tv.next(page, "DetailsActivity");
        assertTrue(((VideoItem) toDetails.getSerializableExtra(Globals.VIDEO)).getVideoId().startsWith("tres"));
        assertEquals(3, toDetails.getIntExtra("channelId", 0));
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

    /** The uploads-only page of a playlist YouTube does not know: the error is logged, and the page shows no cards. */
    @Test
    public void uploadsPageLogsAFailedRequest() {
        Intent intent = new Intent().putExtra("playlistId", "UUnoSuchPlaylist00000000").putExtra("playlistName", "Vídeos subidos")
                .putExtra("canalId", 3).putExtra("channelName", "Canal Tres");
        PageAndListRowActivity page = Tv.start(PageAndListRowActivity.class, intent);
        waitUntil("the error logged", () -> logged("VerticalGridFragment", "Error:"));
        assertEquals(0, Tv.gridCards(page.getWindow().getDecorView()));
    }

    /** YouTube's error answer (here: a channel it does not know) ends the channel's opening and the all-uploads grid without a crash. */
    @Test
    public void youTubeErrorAnswersDoNotCrashTheGrids() {
        VerticalGridActivity gridActivity = Tv.start(VerticalGridActivity.class, null);
        VerticalGridFragment.chosenChannel = new com.google.gson.Gson().fromJson("{\"id\": 9, \"nombre\": \"Canal Nueve\", "
                + "\"link1\": \"https://www.youtube.com/channel/UCnoSuchChannel000000000\", \"aparece_menu\": true}", Canal.class);
        Tv.controller(gridActivity).pause().resume();
        waitUntil("the playlists' error logged", () -> logged("VERTICALGRIDFRAGMENT", "Error:"));

        Tv.start(VerticalGridUploadsActivity.class, new Intent().putExtra("isAllVideos", true)
                .putExtra("canalId", "UCnoSuchChannel000000000").putExtra("channelId", 9).putExtra("playlistName", "Vídeos subidos"));
        waitUntil("the search's error logged", () -> logged("VerticalGridFragment", "allVideosResponse NULL"));
    }

    static boolean logged(String tag, String start) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /** As the launcher with channel.json's channel, MainActivity sets up and fetches the channel once (MainFragment once more). */
    @Test
    public void launcherFetchesTheChannelOnce() throws Exception {
        TestServer.requests(true);
        Tv.mainRows(Tv.start(MainActivity.class, null));
        assertEquals(2, asked("/api/1.0/content/1"));
    }

    /** Canal Cuatro has two premium categories: the channel's rows are built once, after both have answered. */
    @Test
    public void twoPremiumCategoriesBuildEachRowOnce() {
        MainActivity main = Tv.start(MainActivity.class, new Intent().putExtra("canalId", 4));
        MainFragment rows = (MainFragment) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitUntil("the playlists' rows", () -> headers(rows.getAdapter()).containsAll(Arrays.asList("Tapas", "Sopas", "Arroces")));
        long settled = System.currentTimeMillis() + 2000;
        waitUntil("every answer", () -> System.currentTimeMillis() > settled);
        List<String> names = headers(rows.getAdapter());
        assertEquals(names.toString(), new java.util.HashSet<>(names).size(), names.size());
    }

    /** A missing channel id, a failed uploads search, a channel the API doesn't know: the screen stays up, without rows. */
    @Test
    public void failedChannelRequestsLeaveTheScreenRowless() throws Exception {
        Intent noChannelId = new Intent().putExtra("canalId", 0).putExtra("color", "#C62828");
        rowless(noChannelId, "ESTE CANAL NO TIENE LISTAS");
        rowless(new Intent(noChannelId).putExtra("channelId", "UCcanalBorrado0000000000"), "allVideosResponse NULL");
        TestServer.requests(true);
        MainFragment rows = (MainFragment) Tv.start(MainActivity.class, new Intent().putExtra("canalId", 99))
                .getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitUntil("channel 99 asked for by both", () -> asked("/api/1.0/content/99") == 2);
        long answered = System.currentTimeMillis() + 2000;
        waitUntil("the answers", () -> System.currentTimeMillis() > answered);
        assertEquals(0, rows.getAdapter().size());
    }

    /** Opens MainActivity and waits for MainFragment's last step, which logs lastLog. */
    static void rowless(Intent intent, String lastLog) {
        MainFragment rows = (MainFragment) Tv.start(MainActivity.class, intent).getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitUntil(lastLog, () -> org.robolectric.shadows.ShadowLog.getLogsForTag("MainFragment").stream().anyMatch(l -> lastLog.equals(l.msg)));
        assertEquals(0, rows.getAdapter().size());
    }

    /** How many times the servers were asked for the path. */
    static int asked(String path) {
        try {
            return TestServer.requests(false).split(java.util.regex.Pattern.quote("\"" + path + "\""), -1).length - 1;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A second search before the first one's YouTube results arrive: each query's results stay in its own row. */
    @Test
    public void searchResultsStayInTheirQuerysRow() {
        MainFragment.color = "#C62828";
        SearchActivity activity = Tv.start(SearchActivity.class, new Intent().putExtra("channelId", "UCcanalUno00000000000000"));
        SearchFragment search = (SearchFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        search.onQueryTextSubmit("gazpacho");
        ObjectAdapter first = ((ListRow) search.getResultsAdapter().get(0)).getAdapter();
        search.onQueryTextSubmit("zzzz");
        ObjectAdapter second = ((ListRow) search.getResultsAdapter().get(0)).getAdapter();
        waitUntil("the first query's results", () -> first.size() > 0);
        assertEquals(0, second.size());
    }

    /** VideoProvider: the uploads playlist, loaded after the premium items, pages from its first page (3 + 60 videos). */
    @Test
    public void videoProviderLoadsEveryPageOfAPlaylist() {
        VideoProvider.mItems = null;
        VideoProvider.contCategories = 0;
        List<Movie> items = VideoProvider.getMovieItems(org.robolectric.RuntimeEnvironment.getApplication(), "UCcanalUno00000000000000", 1);
        waitUntil("the premium items and the 60 public uploads", () -> items.size() == 63);
        VideoProvider.mItems = null;
    }

    /** A playlist card of a private video (no thumbnails) binds with its title and no image. */
    @Test
    public void playlistCardWithoutThumbnailsBinds() {
        MainFragment.color = "#C62828";
        androidx.leanback.widget.Presenter.ViewHolder card = Tv.card(Tv.start(SearchActivity.class, new Intent()));
        new CardPresenter().onBindViewHolder(card, new com.google.gson.Gson().fromJson(
                "{\"snippet\":{\"title\":\"Private video\"}}", com.veltalin.free.voluteonfree.model.PlaylistVideoItem.class));
        assertEquals("Private video", ((androidx.leanback.widget.ImageCardView) card.view).getTitleText());
    }
}
