/*
 * Runs SplashMobileActivity against the test server: channel.json's own channel loading its
 * categories in turn and opening VideoList with one row per category, canalId 0 and an unknown
 * channel via Phone.Splash, the premium category held back until the accounts permission is
 * answered, and a category that fails. Results are checked on the intent that starts VideoList and
 * on the recorded requests text.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.TestServer;
import com.veltalin.free.voluteonfree.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashMobileActivityTest {

    static {
        TestServer.base();
    }

    /** channel.json's channel, its categories one by one, then VideoList with one row per category. */
    @Test
    @SuppressWarnings("unchecked")
    public void loadsTheChannelAndEachCategoryThenOpensVideoList() throws Exception {
        // Signing in first grants the accounts permission, so the premium category need not wait.
        Phone.signIn();
        // Item 103 bought for this account makes the third row's third video owned.
        TestServer.buy(Phone.account, 103);
        TestServer.requests(true);
        SplashMobileActivity splash = Robolectric.buildActivity(SplashMobileActivity.class).setup().get();

        // Other intents the splash starts are skipped until VideoList.
        Intent next = Phone.started(splash, VideoList.class);
        assertEquals("UCcanalUno00000000000000", next.getStringExtra(Globals.CHANNELID));
        assertEquals("Canal Uno", next.getStringExtra(Globals.CHANNELNAME));
        assertEquals("#C62828", next.getStringExtra(Globals.COLOR));
        List<List<VideoItem>> rows = (List<List<VideoItem>>) next.getSerializableExtra(Globals.LISTAVIDEOS);
        assertEquals(3, rows.size());
        assertEquals("PLunoCocinaRapida", rows.get(0).get(0).getPlaylistId());
        // The second category is a search, giving a row of 20 results for "receta".
        assertEquals(20, rows.get(1).size());
        assertEquals("receta", rows.get(1).get(0).getQ());
        assertEquals("Gratis 1", rows.get(2).get(0).getTitle());
        assertTrue(rows.get(2).get(2).getPremium().isAdquirido());
        // The splash finishes once VideoList is started.
        assertTrue(splash.isFinishing());

        String requests = TestServer.requests(true);
        // Where each path first appears in the log shows the order: channel content, then the
        // playlist, then the search, then the premium category.
        assertTrue(requests, requests.indexOf("content/1") < requests.indexOf("contenido_task")
                && requests.indexOf("playlistItems") < requests.indexOf("q=receta")
                && requests.indexOf("q=receta") < requests.indexOf("categoria_task"));
    }

    /** canalId 0 opens the web portal; a channel the server does not know shows the error toast. */
    @Test
    public void canalIdZeroOpensTheWebPortalAndAnUnknownChannelShowsTheError() {
        Phone.Splash web = Phone.splash(0);
        // canalId 0 opens the web portal instead of VideoList, and the splash finishes.
        Phone.started(web, WebviewActivity.class);
        assertTrue(web.isFinishing());

        Phone.Splash unknown = Phone.splash(99);
        // The toast appears only after the server answers, so the test waits for it.
        Phone.waitUntil("the error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(unknown.getString(R.string.error_channel), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /** Without the accounts permission the premium category waits for the answer and is fetched once. */
    @Test
    @SuppressWarnings("unchecked")
    public void thePremiumCategoryWaitsForThePermissionAndIsFetchedOnce() throws Exception {
        // No signIn here, so GET_ACCOUNTS is not granted and the splash must ask for it.
        TestServer.requests(true);
        SplashMobileActivity splash = Robolectric.buildActivity(SplashMobileActivity.class).setup().get();
        Phone.waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        Thread.sleep(300);
        // The wait and idle leave time for a premium request that must not be sent before the
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestServer.requests(false).contains("categoria_task"));

        Phone.signIn();
        // Request code 1 with the permission granted, after the account was added.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = Phone.started(splash, VideoList.class);
        List<List<VideoItem>> rows = (List<List<VideoItem>>) next.getSerializableExtra(Globals.LISTAVIDEOS);
        assertEquals(3, rows.size());
        String requests = TestServer.requests(true);
        // Equal first and last positions mean the premium category was fetched exactly once.
        assertEquals(requests.indexOf("categoria_task"), requests.lastIndexOf("categoria_task"));
        // The premium request names the signed-in account.
        assertTrue(requests, requests.contains("cuenta=buyer@example.com"));
    }

    /** Canal Cinco: a playlist YouTube no longer has adds no row, and the splash goes on to the premium category. */
    @Test
    public void aFailedCategoryIsPassedOver() {
        Phone.signIn();
        List<?> rows = (List<?>) Phone.started(Phone.splash(5), VideoList.class).getSerializableExtra(Globals.LISTAVIDEOS);
        // The failed category adds no row; the premium category's row is the only one.
        assertEquals(1, rows.size());
        assertEquals("Estreno 5", ((List<VideoItem>) rows.get(0)).get(0).getTitle());
    }
}
