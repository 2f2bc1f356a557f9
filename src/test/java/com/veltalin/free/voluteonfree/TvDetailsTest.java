package com.veltalin.free.voluteonfree;

import static com.veltalin.free.voluteonfree.Tv.row;
import static com.veltalin.free.voluteonfree.Tv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.valvozo.android.Placements;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;
import com.veltalin.free.voluteonfree.util.IabHelper;
import com.veltalin.free.voluteonfree.util.Purchase;

import ly.count.android.sdk.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The TV details jobs of issue 6, from the screens that open them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TvDetailsTest {
    static {
        TestServer.base();
    }

    @Before
    public void fresh() {
        Tv.resetAdSdk();
        Countly.sharedInstance().halt(); // it would keep an earlier test's application and its store
    }

    @After
    public void close() {
        IabHelper.store = IabHelper.UNPAID;
        Tv.closeAll();
    }

    /** A video of a row, PLAY through the start ad, the end ad and countdown; premium PLAY and BUY. */
    @Test
    public void t4VideoDetails() throws Exception {
        Tv.signIn();
        TestServer.buy("buyer@example.com", 103);
        MainActivity main = Tv.start(MainActivity.class, null);
        MainFragment rows = Tv.mainRows(main);
        ListRow playlist = row(rows.getAdapter(), "Cocina rapida");
        waitUntil("the playlist's cards", () -> playlist.getAdapter().size() > 2);
        VideoItem first = (VideoItem) playlist.getAdapter().get(0);
        VideoItem second = (VideoItem) playlist.getAdapter().get(1);

        Tv.click(rows, playlist, first);
        DetailsActivity details = Tv.open(Tv.next(main, "DetailsActivity"));
        assertEquals(first.getTitle(), overview(details).getItem() instanceof VideoItem
                ? ((VideoItem) overview(details).getItem()).getTitle() : null);
        assertEquals("Reproducir", onlyAction(details).getLabel1());
        assertTrue(Tv.headers(adapter(details)).contains("Vídeos relacionados"));

        // A related card opens the second video over it; Back to this screen, whose PLAY and
        // countdown below still go by this screen's video.
        details(details).getOnItemViewClickedListener().onItemClicked(Tv.card(details), second, null,
                row(adapter(details), "Vídeos relacionados"));
        Tv.controller(Tv.open(Tv.next(details, "DetailsActivity"))).pause().stop();
        Tv.controller(details).pause().resume();

        // PLAY: channel 1 shows the VIDEO_START ad first; closing it starts the same video in YouTube.
        TestServer.requests(true);
        click(details, onlyAction(details));
        Tv.closeAd(main, Placements.VIDEO_START);
        Intent youtube = Tv.next(main, "com.google.android.youtube");
        assertEquals("vnd.youtube:" + first.getVideoId(), youtube.getDataString());

        // Back from YouTube: the VIDEO_END ad, then the countdown, which opens the next video.
        Tv.controller(details).pause().resume();
        Tv.closeAd(main, Placements.VIDEO_END);
        Tv.controller(details).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.getFragmentManager().findFragmentByTag("dialog") instanceof VideoDetailsFragment.MyDialogFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent nextVideo = Tv.next(details, "DetailsActivity");
        assertEquals(second.getVideoId(), ((VideoItem) nextVideo.getSerializableExtra(Globals.VIDEO)).getVideoId());
        assertTrue(nextVideo.getBooleanExtra(Globals.ISPLAYLIST, false));

        // A card of the featured row's second page is not in the list MainFragment sends: the
        // countdown (as after the player) offers that list's first video, not the last screen's next.
        ListRow featured = row(rows.getAdapter(), "Lista destacada");
        waitUntil("the featured playlist's second page", () -> featured.getAdapter().size() > 20);
        Tv.click(rows, featured, featured.getAdapter().get(20));
        DetailsActivity paged = Tv.open(Tv.next(main, "DetailsActivity"));
        Globals.SHOWDIALOG = true;
        Tv.controller(paged).pause().resume();
        android.app.Dialog countdown = ((android.app.DialogFragment) paged.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(first.getTitle(), ((TextView) countdown.findViewById(R.id.text_title)).getText().toString());

        // A poster that fails to load still starts the entrance transition that shows the rows.
        VideoItem noPoster = new VideoItem();
        noPoster.setImage(TestServer.base() + "media/none.png");
        DetailsActivity bare = Tv.open(new Intent(nextVideo).putExtra(Globals.VIDEO, noPoster));
        waitUntil("the entrance transition", () -> entranceStarted(bare));

        // A bought premium item (N03, bought above) plays in ReproductorActivity.
        ListRow premium = row(rows.getAdapter(), "Premium");
        Tv.click(rows, premium, premium.getAdapter().get(2));
        Intent toBought = Tv.next(main, "DetailsActivity");
        DetailsActivity bought = Tv.open(toBought);
        click(bought, onlyAction(bought));
        Intent player = Tv.next(bought, "ReproductorActivity");
        assertEquals(103, ((Premium) player.getSerializableExtra("VIDEO")).getId());

        // With a youtu.be link it plays in the YouTube app.
        ((VideoItem) toBought.getSerializableExtra(Globals.VIDEO)).setPremium(new com.google.gson.Gson().fromJson(
                "{\"id\":103,\"url_video\":\"https://youtu.be/uno00000003\",\"adquirido\":true}", Premium.class));
        DetailsActivity shortLink = Tv.open(toBought);
        click(shortLink, onlyAction(shortLink));
        assertEquals("vnd.youtube:uno00000003", Tv.next(shortLink, "com.google.android.youtube").getDataString());

        // An unbought one (N02) offers BUY with its price; the billing stand-in answers unpaid.
        Tv.click(rows, premium, premium.getAdapter().get(1));
        Intent toPaid = Tv.next(main, "DetailsActivity");
        DetailsActivity paid = Tv.open(toPaid);
        assertEquals("Comprar 1.99", onlyAction(paid).getLabel1());
        TestServer.requests(true);
        click(paid, onlyAction(paid));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestServer.requests(false).contains("purchase/"));
        assertFalse(paid.isFinishing());

        // Opened by the countdown (ISPLAYLIST) on an unbought item: the buy-or-skip dialog.
        DetailsActivity autoplay = Tv.open(new Intent(toPaid).putExtra(Globals.ISPLAYLIST, true));
        shadowOf(Looper.getMainLooper()).idle();
        VideoDetailsFragment.MyDialogBuy buy = (VideoDetailsFragment.MyDialogBuy) autoplay.getFragmentManager().findFragmentByTag("dialog");

        // Its BUY records the start of this item's purchase (Countly keeps the views until it sends them).
        Countly.sharedInstance().setEventQueueSizeToSend(100);
        SharedPreferences views = autoplay.getSharedPreferences("COUNTLY_STORE", 0);
        views.edit().remove("EVENTS").commit();
        buy.getDialog().findViewById(R.id.btn_buy).performClick();
        assertTrue(views.getString("EVENTS", ""), views.getString("EVENTS", "").contains("Inicio de compra - De pago 1"));
    }

    /** Premium details as MainFragment opens them; BUY unpaid, then paid: the purchase is recorded. */
    @Test
    public void t5PremiumDetails() throws Exception {
        MainActivity main = Tv.start(MainActivity.class, null);
        MainFragment rows = Tv.mainRows(main);
        ListRow premium = row(rows.getAdapter(), "Premium");

        // MainFragment opens a Premium card through the video_task request.
        Tv.click(rows, premium, ((VideoItem) premium.getAdapter().get(1)).getPremium());
        Intent toPremium = Tv.next(main, "PremiumDetailsActivity");
        assertFalse("the spinner is gone", MainFragment.pd.isShowing());
        PremiumDetailsActivity details = Tv.open(toPremium);
        assertEquals("Comprar 1.99", onlyAction(details).getLabel1());

        TestServer.requests(true);
        click(details, onlyAction(details));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestServer.requests(false).contains("purchase/"));

        IabHelper.store = (sku, payload) -> new Purchase(details.getPackageName(), sku, "token-1", "order-1", payload);
        click(details, onlyAction(details));
        Intent reopened = Tv.next(details, "PremiumDetailsActivity");
        String posted = TestServer.requests(false);
        assertTrue(posted, posted.contains("\"method\":\"POST\"") && posted.contains("contenido_premium"));
        assertTrue(details.isFinishing());
        PremiumDetailsActivity bought = Tv.open(reopened);
        assertEquals("Reproducir", onlyAction(bought).getLabel1());

        // The free item (N01) plays through the STAGE_OPEN ad, whose close opens the player.
        Tv.click(rows, premium, ((VideoItem) premium.getAdapter().get(0)).getPremium());
        PremiumDetailsActivity free = Tv.open(Tv.next(main, "PremiumDetailsActivity"));
        click(free, onlyAction(free));
        Tv.closeAd(main, Placements.STAGE_OPEN);
        Intent player = Tv.next(main, "ReproductorActivity");
        assertTrue(player.getBooleanExtra("shouldStart", false));
        assertEquals(101, ((EasyApplication) free.getApplication()).getSelectedVideo().getId());

        // A poster that fails to load still starts the entrance transition.
        PremiumDetailsActivity bare = Tv.open(new Intent(toPremium).putExtra("video", new com.google.gson.Gson().fromJson(
                "{\"id\":102,\"image\":\"" + TestServer.base() + "media/none.png\"}", Premium.class)));
        waitUntil("the entrance transition", () -> entranceStarted(bare));

        // Opened by its countdown (ISPLAYLIST) on an acquired item, it plays at once; the countdown
        // waits for the return from the player, then opens the next item with its Premium.
        VideoItem n01 = (VideoItem) premium.getAdapter().get(0), n02 = (VideoItem) premium.getAdapter().get(1);
        PremiumDetailsActivity autoplay = Tv.open(new Intent(toPremium).putExtra("video", n01.getPremium()).putExtra(Globals.VIDEO, n01)
                .putExtra(Globals.LIST, new java.util.ArrayList<>(java.util.Arrays.asList(n01, n02))).putExtra(Globals.ISPLAYLIST, true));
        Tv.next(autoplay, "ReproductorActivity");
        assertEquals(null, autoplay.getFragmentManager().findFragmentByTag("dialog"));
        Tv.controller(autoplay).pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(102, ((Premium) Tv.next(autoplay, "PremiumDetailsActivity").getSerializableExtra("video")).getId());
    }

    /** A search result's details; PLAY goes through the STORE_OPEN ad (none: NO_ADS) to YouTube. */
    @Test
    public void t6QueryVideoDetails() {
        MainActivity main = Tv.start(MainActivity.class, null);
        Tv.mainRows(main);
        QueryVideoItem video = queryVideo();
        Intent intent = new Intent(main, QueryDetailsActivity.class).putExtra("video", video)
                .putExtra("channelId", 1).putExtra("channelName", "Canal Uno");
        QueryDetailsActivity details = Tv.start(QueryDetailsActivity.class, intent);
        assertEquals(video, overview(details).getItem());
        click(details, onlyAction(details));
        waitUntil("the STORE_OPEN ad request", () -> Tv.requested("placement=" + Placements.STORE_OPEN + "&"));
        assertEquals("vnd.youtube:uno00000002", Tv.next(main, "com.google.android.youtube").getDataString());
        assertTrue(QueryVideoDetailsFragment.playVideo);
    }

    /** A search result as the YouTube search answers it. */
    static QueryVideoItem queryVideo() {
        return new com.google.gson.Gson().fromJson(
                "{\"id\":{\"videoId\":\"uno00000002\"},\"snippet\":{\"title\":\"Receta 02\",\"description\":\"d\","
                        + "\"thumbnails\":{\"medium\":{\"url\":\"" + TestServer.base() + "media/thumb-orange.png\"}}}}",
                QueryVideoItem.class);
    }

    /** The player plays the Premium it is given, or else the application's selected one. */
    @Test
    public void t9ReproductorPlaysThePremiumUrl() {
        Premium premium = new com.google.gson.Gson().fromJson(
                "{\"id\":102,\"name\":\"De pago 1\",\"url_video\":\"" + TestServer.base() + "media/clip.mp4\"}", Premium.class);
        ReproductorActivity player = Tv.start(ReproductorActivity.class, new Intent()
                .putExtra("VIDEO", premium).putExtra("shouldStart", true));
        android.widget.VideoView view = player.findViewById(R.id.videoView);
        assertEquals(premium.getUrl_video(), shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());

        // The STAGE_OPEN ad listener starts it with "shouldStart" only.
        ((EasyApplication) player.getApplication()).setSelectedVideo(premium);
        ReproductorActivity fromAd = Tv.start(ReproductorActivity.class, new Intent().putExtra("shouldStart", true));
        assertEquals(premium.getUrl_video(), shadowOf((android.widget.VideoView) fromAd.findViewById(R.id.videoView)).getVideoURIString());
    }

    /** The logo-only screens open with their layout and logo. */
    @Test
    public void t12LogoScreens() {
        Intent withLogo = new Intent().putExtra(Globals.LOGO_URL, TestServer.base() + "media/logo1.png");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MovieDetailsActivity.class, QueryDetailsActivity.class)) {
            Activity a = Tv.start(screen, new Intent(withLogo).putExtra("video", queryVideo()));
            waitUntil(screen.getSimpleName() + "'s logo", () -> ((android.widget.ImageView) a.findViewById(R.id.imageView)).getDrawable() != null);
        }
        assertTrue(Tv.start(PlayMedia.class, null).findViewById(android.R.id.content) != null);
    }

    static DetailsFragment details(Activity activity) {
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.details_fragment);
        return (DetailsFragment) f;
    }

    /** Whether the screen's entrance transition has started (leanback keeps this in its fragment's state machine). */
    static boolean entranceStarted(Activity activity) {
        try {
            java.lang.reflect.Field state = androidx.leanback.app.BaseFragment.class.getDeclaredField("STATE_ENTRANCE_PERFORM");
            java.lang.reflect.Field status = androidx.leanback.util.StateMachine.State.class.getDeclaredField("mStatus");
            state.setAccessible(true);
            status.setAccessible(true);
            return status.getInt(state.get(details(activity))) != 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ObjectAdapter adapter(Activity activity) {
        return details(activity).getAdapter();
    }

    static DetailsOverviewRow overview(Activity activity) {
        return (DetailsOverviewRow) adapter(activity).get(0);
    }

    static Action onlyAction(Activity activity) {
        ObjectAdapter actions = overview(activity).getActionsAdapter();
        assertEquals(1, actions.size());
        return (Action) actions.get(0);
    }

    /** Presses the action as the overview's action button would. */
    static void click(Activity activity, Action action) {
        FullWidthDetailsOverviewRowPresenter presenter = (FullWidthDetailsOverviewRowPresenter)
                adapter(activity).getPresenter(overview(activity));
        presenter.getOnActionClickedListener().onActionClicked(action);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
