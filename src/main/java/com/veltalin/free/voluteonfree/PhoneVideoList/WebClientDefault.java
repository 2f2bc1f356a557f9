/*
 * Keeps every link inside the WebView by returning false, so the WebView loads it itself.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClientDefault extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return false;
    }
}
