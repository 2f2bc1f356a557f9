package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    static {
        TestServer.base();
    }

    /** The portal, a window the page opens and Back closing it, Back through the history, logout. */
    @Test
    public void thePortalItsWindowTheHistoryAndLogout() {
        WebviewActivity web = open();
        WebView main = web.findViewById(R.id.webview);
        WebView popup = web.findViewById(R.id.webview2);
        ShadowWebView page = shadowOf(main);
        assertEquals(Globals.URL_WEB, page.getLastLoadedUrl());
        assertEquals(View.GONE, popup.getVisibility());

        // onCreateWindow must put the web view for the new window into this transport, so reading
        // it back shows which view was handed over.
        WebView.WebViewTransport transport = main.new WebViewTransport();
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // A true result tells the web view the new window is handled; the second view must be the
        // one handed over, shown while the portal hides.
        assertTrue(page.getWebChromeClient().onCreateWindow(main, false, true, opened));
        assertSame(popup, transport.getWebView());
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        // With the popup up, Back closes it and shows the portal again.
        back(web);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());

        page.pushEntryToHistory(Globals.URL_WEB);              // pages visited, as the web view records them
        page.pushEntryToHistory(Globals.URL_WEB + "popup");
        page.pushEntryToHistory(Globals.URL_WEB + "logout");
        // With three entries there are two steps back, so both presses go back in the web view and
        // the activity stays open.
        back(web);
        back(web);
        assertEquals(2, page.getGoBackInvocations());
        assertFalse(web.isFinishing());

        // A cookie set first lets the null check below prove that logout cleared it.
        CookieManager.getInstance().setCookie(Globals.URL_WEB, "session=1");
        // False means the logout page still loads, yet both web views lose history, form data and
        // cache, disk files included.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(main, Globals.URL_WEB + "logout"));
        for (WebView v : new WebView[]{main, popup}) {
            assertTrue(shadowOf(v).wasClearHistoryCalled());
            assertTrue(shadowOf(v).wasClearFormDataCalled());
            assertTrue(shadowOf(v).didClearCacheIncludeDiskFiles());
        }
        assertNull(CookieManager.getInstance().getCookie(Globals.URL_WEB));
    }

    /** A window the page opened and then closes by script goes away, and the portal shows again. */
    @Test
    public void aWindowClosedByItsScriptGoesAway() {
        WebviewActivity web = open();
        WebView main = web.findViewById(R.id.webview);
        WebView popup = web.findViewById(R.id.webview2);
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()), 0, main.new WebViewTransport());
        shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, opened);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The popup's own chrome client gets the close, as when the page's script closes its
        // window.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    /** Back from the first page after the login page leaves the portal instead of showing the login again. */
    @Test
    public void backToTheLoginPageClosesThePortal() {
        WebviewActivity web = open();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        // With login before the portal, Back would land on login, so the activity finishes instead
        // and goBack is never called.
        page.pushEntryToHistory(Globals.URL_WEB + "login");
        page.pushEntryToHistory(Globals.URL_WEB);
        back(web);
        assertTrue(web.isFinishing());
        assertEquals(0, page.getGoBackInvocations());
    }

    /** WebviewActivity as the splash opens it for a build with canalId 0. */
    private static WebviewActivity open() {
        // setup() takes the activity through its start to resumed and visible, so its web views
        // exist before the tests look them up.
        return Robolectric.buildActivity(WebviewActivity.class, Phone.started(Phone.splash(0), WebviewActivity.class))
                .setup().get();
    }

    /**
     * A KEYCODE_BACK down event goes straight to onKeyDown, the same path a key press on the
     * device takes.
     */
    private static void back(WebviewActivity web) {
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
