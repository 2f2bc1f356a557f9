/*
 * Hosts a web app in a WebView, with a second WebView in the same layout that takes over the
 * screen whenever a page opens a new window. onCreate gives both views matching settings, loads
 * Globals.URL_WEB in the main view, and routes window.open requests into the popup view by
 * swapping which of the two is visible. The popup is hidden again when its script closes it, when
 * Back is pressed, or when either view navigates to the host matched in the WebViewClient. Both
 * views share the process-wide cookie store, and any navigation to a logout URL wipes history,
 * form data, cache and cookies for both.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.R;

import im.delight.android.webview.AdvancedWebView;

public class WebviewActivity extends AppCompatActivity {

    // Private WebView for the web content
    private AdvancedWebView webView;
    private FrameLayout mContainer;
    /**
     * The one target for every window a page opens: onCreateWindow hands over this same view each
     * time, so there is never more than one popup.
     */
    private AdvancedWebView mWebviewPop;
    /**
     * Snapshot of the main view's history, taken fresh on each Back press and only read in
     * onKeyDown.
     */
    private WebBackForwardList backForwardList;
    /**
     * Process-wide singleton shared by both WebViews, so clearing it on logout signs both out at
     * once.
     */
    CookieManager cookieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        cookieManager = CookieManager.getInstance();

        // Web settings
        cookieManager.setAcceptCookie(true);
        mContainer = findViewById(R.id.webview_frame);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36");
        webSettings.setAppCacheEnabled(true);
        // Together with JavaScriptCanOpenWindowsAutomatically, this makes the WebView call
        // onCreateWindow for new windows instead of loading them in the current view.
        webSettings.setSupportMultipleWindows(true);
        // Third-party cookies are off by default on Android 5.0 and later, so each view turns them
        // on separately.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Webview Objects
        webView.setWebViewClient(new MyCustomWebViewClient());
        webView.setWebChromeClient(new MyCustomChromeClient());
        //Load the url
        webView.loadUrl(Globals.URL_WEB);
        //Setting for second web (popup webview from window open)
        mWebviewPop = findViewById(R.id.webview2);

        // Mirrors the main view's settings so pages behave the same in the popup; change both
        // blocks together.
        WebSettings webSettings2 = mWebviewPop.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setSaveFormData(true);
        webSettings2.setDomStorageEnabled(true);
        webSettings2.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings2.setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36");
        webSettings2.setAppCacheEnabled(true);
        webSettings2.setSupportMultipleWindows(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebviewPop, true);

        mWebviewPop.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Webview Objects
        mWebviewPop.setWebViewClient(new MyCustomWebViewClient());
        // The popup's own script closing it, e.g. at the end of a sign-in, hides it again.
        mWebviewPop.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                mWebviewPop.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        //Setting for second web end here

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a visible popup first and leaves the main view's history untouched.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebviewPop.getVisibility() != View.GONE) {
            mWebviewPop.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            backForwardList = webView.copyBackForwardList();
            // Index 1 means exactly one entry lies behind; with history [.../login, .../home] at
            // index 1, going back would show the login page again, so the activity finishes
            // instead.
            if (backForwardList.getCurrentIndex() == 1) {
                Log.d("ONKEYDOWN", "URL:" + backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1).getUrl());
                if (backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1).getUrl().contains("/login")) {
                    finish();
                } else {
                    webView.goBack();
                }
            } else {
                webView.goBack();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        // Returning true consumes the key, so the default Back handling does not also run.
        return true;
    }

    private class MyCustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A substring match anywhere in the URL, query string included, triggers the full wipe
            // before the URL loads.
            if (url.contains("/logout")) {
                mWebviewPop.clearHistory();
                mWebviewPop.clearFormData();
                mWebviewPop.clearCache(true);

                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(true);

                // removeAllCookie empties the shared store, and flush writes that empty state to
                // disk so it survives a restart.
                cookieManager.removeAllCookie();
                cookieManager.flush();
            }
            // The logout wipe above runs before this check, so it applies even to URLs that have
            // no host.
            String host = Uri.parse(url).getHost();
            // URLs without a host (e.g. mailto:, tel:) are left to the WebView
            if (host == null) {
                return false;
            }
            // When a popup is showing, reaching this host swaps the main view back in; the URL
            // still loads in whichever view requested it, because the method returns false.
            if (host.equals("portal.mediahub.example")) {
                if (mWebviewPop.getVisibility() != View.GONE) {
                    mWebviewPop.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } else if (host.contains("m.facebook.com") || host.contains("facebook.co") || host.contains("google.co") || host.contains("www.facebook.com") || host.contains(".google.com") || host.contains(".google.co") || host.contains("accounts.google.com") || host.contains("accounts.google.co.in") || host.contains("www.accounts.google.com") || host.contains("www.twitter.com") || host.contains("secure.payu.in") || host.contains("https://secure.payu.in") || host.contains("oauth.googleusercontent.com") || host.contains("content.googleapis.com") || host.contains("ssl.gstatic.com")) {

            }
            // Returning false on every path lets the WebView load each URL itself; this method
            // only reacts to navigations.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            Log.d("onReceivedSslError", "onReceivedSslError");
        }

    }

    private class MyCustomChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            // The transport must be given a view and the message then sent, in that order; the new
            // window's content loads into mWebviewPop once the message is delivered.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            mWebviewPop.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            transport.setWebView(mWebviewPop);
            resultMsg.sendToTarget();
            Log.i("onCreateWindow", "called");
            // True reports that a window was provided; false would make the WebView cancel the
            // window request.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onCloseWindow(WebView window) {

            // Only logs: a close request from the main view's page changes nothing, while popup
            // closes are handled by the popup's own chrome client.
            Log.d("onCloseWindow", "called");
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so Back or a tap outside does not dismiss it; its
     * OK button finishes the activity.
     */
    public void showAlert(Context mContext, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        // current activity
                        finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
