/*
 * Helpers for screen units, device detection and the label of an ad's action button.
 */
package app.media;

import android.content.res.Resources;
import android.os.Build;

import com.valvozo.android.ItemType;

public class UiUtils {

    public static int dpToPx(int dp) {
        // Uses the system display density; for example, 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // The button text for an ad unit, from its type.
    public static String getActionText(AdResponse.AdUnit unit) {
        // Any type other than APPSTORE or CONTENT, including a null type, gets "Subscribe".
        return unit.getItemType() == ItemType.APPSTORE ? "Install" : unit.getItemType() == ItemType.CONTENT ? "Watch" : "Subscribe";
    }
}
