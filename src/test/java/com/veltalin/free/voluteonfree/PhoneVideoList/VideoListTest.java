package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.TestServer;
import com.veltalin.free.voluteonfree.model.VideoItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    static {
        TestServer.base();
    }

    /**
     * P2: the splash rows, then "All videos" and one row per playlist with videos (the empty playlist
     * does not hold them back), titled by category or playlist, in the channel's colour with its logo.
     */
    @Test
    public void showsTheSplashRowsThenAllVideosAndOneRowPerPlaylist() {
        VideoList list = Phone.videoList(1, 6);

        assertEquals(View.INVISIBLE, list.findViewById(R.id.linearProgress).getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            titles.add(Phone.title(Phone.row(list, i)));
        }
        // The playlist rows come in the order their videos arrive.
        assertEquals(Arrays.asList("Lista destacada", "Busqueda: receta", "Premium", list.getString(R.string.all_videos)),
                titles.subList(0, 4));
        assertEquals(new HashSet<>(Arrays.asList("Cocina rapida", "Postres")), new HashSet<>(titles.subList(4, 6)));
        assertEquals("Canal Uno", list.getSupportActionBar().getTitle());
        ImageView logo = list.findViewById(R.id.logo);
        Phone.waitUntil("the logo", () -> logo.getDrawable() != null);

        View first = Phone.row(list, 0);
        RecyclerView.Adapter<?> cards = ((RecyclerView) first.findViewById(R.id.recycler_row)).getAdapter();
        // 19 of the first 20 have thumbnails (one video is private).
        Phone.card(first, 18);
        Phone.waitUntil("the row's second page", () -> cards.getItemCount() == 24);
    }

    /** A channel without playlists still gets its "All videos" row, and the progress goes. */
    @Test
    public void aChannelWithoutPlaylistsShowsAllVideos() {
        VideoList list = Phone.videoList(3, 4);
        assertEquals(list.getString(R.string.all_videos), Phone.title(Phone.row(list, 3)));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.linearProgress).getVisibility());
    }

    /** A last page that adds no card (its one video is private) ends the row: it is not asked for again. */
    @Test
    public void aLastPageWithNoCardIsAskedForOnce() throws Exception {
        VideoList list = Phone.videoList(4, 6);
        View arroces = Phone.row(list, 3);
        for (int i = 4; !Phone.title(arroces).equals("Arroces"); i++) {
            arroces = Phone.row(list, i);
        }
        String secondPage = "playlistId=PLcuatroArroces&maxResults=20&pageToken=PT20";
        Phone.card(arroces, 19);
        Phone.waitUntil("the row's second page", () -> Phone.requests().contains(secondPage));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Phone.card(arroces, 19);                     // bound again with the answer in
        Thread.sleep(300);
        String requests = Phone.requests();
        assertEquals(requests.indexOf(secondPage), requests.lastIndexOf(secondPage));
        assertEquals(20, ((RecyclerView) arroces.findViewById(R.id.recycler_row)).getAdapter().getItemCount());
    }

    /** A row's last page asks for nothing more; a query row pages through its own search. */
    @Test
    public void theLastPageEndsARowAndAQueryRowPagesThroughItsSearch() throws Exception {
        VideoList list = Phone.videoList(1, 6);
        View playlist = Phone.row(list, 0);
        RecyclerView.Adapter<?> cards = ((RecyclerView) playlist.findViewById(R.id.recycler_row)).getAdapter();
        Phone.card(playlist, 18);
        Phone.waitUntil("the row's second page", () -> cards.getItemCount() == 24);
        TestServer.requests(true);
        Phone.card(playlist, 23);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, cards.getItemCount());
        assertFalse(TestServer.requests(false).contains("playlistItems"));

        View query = Phone.row(list, 1);
        RecyclerView.Adapter<?> found = ((RecyclerView) query.findViewById(R.id.recycler_row)).getAdapter();
        Phone.card(query, 19);
        Phone.waitUntil("the query's second page", () -> found.getItemCount() == 40);
        assertTrue(TestServer.requests(false).contains("q=receta&type=video&maxResults=20&pageToken=PT20"));
    }

    /** Rows: an empty row bound into a holder keeps nothing of the row it held; a next page asked for goes to its own row. */
    @Test
    public void anEmptyRowShowsNothingOfTheLastAndANextPageGoesToItsOwnRow() {
        VideoList list = Phone.videoList(1, 6);
        RecyclerView recycler = list.findViewById(R.id.recycler_rows);
        RowsRecyclerAdapter rows = (RowsRecyclerAdapter) recycler.getAdapter();
        List<VideoItem> first = rows.lista.get(0);

        RowsRecyclerAdapter own = new RowsRecyclerAdapter(Arrays.<List<VideoItem>>asList(first, new ArrayList<>()),
                "#C62828", false, list, list, "UCcanalUno00000000000000");
        RowsRecyclerAdapter.ViewHolder holder = own.onCreateViewHolder(recycler, 0);
        own.onBindViewHolder(holder, 0);
        own.onBindViewHolder(holder, 1);
        assertEquals("", holder.categoryTitle.getText().toString());
        RecyclerView.Adapter<?> cards = holder.recyclerView.getAdapter();
        assertTrue(cards == null || cards.getItemCount() == 0);

        Phone.row(list, 5);                                  // another row is bound last
        List<Integer> sizes = new ArrayList<>();
        for (List<VideoItem> row : rows.lista) sizes.add(row.size());
        rows.loadMoreVideos(first.get(first.size() - 1), first);
        Phone.waitUntil("the first row's second page", () -> first.size() == 24);
        for (int i = 1; i < sizes.size(); i++) assertEquals((int) sizes.get(i), rows.lista.get(i).size());
    }
}
