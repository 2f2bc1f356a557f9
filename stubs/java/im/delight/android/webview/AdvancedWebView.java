// Stand-in for an outside WebView subclass that no registry serves. The callers use only plain
// WebView members and the layout tag, so this is a WebView with the two layout constructors.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
