/*
 * Opens VideoList for channel 2 with its six rows, then drives the toolbar's search item:
 * expanding it, submitting or clearing queries through SearchView.setQuery, collapsing it and
 * pressing Home. Each step is judged by which of the rows list, the search grid and the no-results
 * text is visible, and the first query also by the items in the results adapter.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.TestServer;
import com.veltalin.free.voluteonfree.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static {
        // Runs once when the class loads, before any test opens an activity.
        TestServer.base();
    }

    /** Local matches in a two-column grid, the no-results text, and the rows back on clearing or closing. */
    @Test
    public void searchShowsLocalMatchesOrNoResultsAndClosingBringsTheRowsBack() {
        // Channel 2 shows no ads, so no ad activity opens over the list.
        VideoList list = Phone.videoList(2, 6);
        View rows = list.findViewById(R.id.recycler_rows);
        View grid = list.findViewById(R.id.scrollSearch);
        View none = list.findViewById(R.id.text_no_search);
        Toolbar bar = list.getWindow().getDecorView().findViewById(R.id.action_bar);
        // The toolbar menu is built after the activity is set up, so the search item is awaited.
        Phone.waitUntil("the menu", () -> bar.getMenu().findItem(R.id.search) != null);
        MenuItem item = bar.getMenu().findItem(R.id.search);
        // The action view is expanded before the SearchView is used.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        assertEquals(View.VISIBLE, rows.getVisibility());

        // Submitting "ROMA" finds titles containing "Roma", so the match ignores case.
        search.setQuery("ROMA", true);
        RecyclerView results = list.findViewById(R.id.recycler_search);
        // The adapter's own item list is read, not the views, so even cards not yet laid out are
        // checked.
        List<VideoItem> found = ((MediaContentAdapter) results.getAdapter()).playlistVideoItems;
        assertTrue(found.size() > 0);
        for (VideoItem v : found) assertTrue(v.getTitle(), v.getTitle().contains("Roma"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        // A query with no matches shows the no-results text instead of the grid.
        search.setQuery("zzz", true);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(grid.getVisibility() != View.VISIBLE);

        // An empty query, even unsubmitted, brings the rows back and hides the no-results text.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, none.getVisibility());

        search.setQuery("roma", true);
        // Collapsing with a matching query still active also restores the rows.
        item.collapseActionView();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertTrue(grid.getVisibility() != View.VISIBLE);
    }

    /** Home with the search open closes it and brings the rows back. */
    @Test
    public void homeWithTheSearchOpenBringsTheRowsBack() {
        VideoList list = Phone.videoList(2, 6);
        Toolbar bar = list.getWindow().getDecorView().findViewById(R.id.action_bar);
        Phone.waitUntil("the menu", () -> bar.getMenu().findItem(R.id.search) != null);
        MenuItem item = bar.getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("roma", true);
        // Home comes through onOptionsItemSelected with a menu item carrying android.R.id.home, as
        // the Up button sends it.
        list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, list.findViewById(R.id.recycler_rows).getVisibility());
        assertTrue(list.findViewById(R.id.scrollSearch).getVisibility() != View.VISIBLE);
    }
}
