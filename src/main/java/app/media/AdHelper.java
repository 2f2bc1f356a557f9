/*
 * Removes unwanted ad units from a response in place, and checks whether a response has a main
 * item to show first.
 */
package app.media;

import android.content.Context;

import com.valvozo.android.AdService;

import java.util.Iterator;

public class AdHelper {

    // Drops, in place, the items that shouldSkipItem rejects.
    public static void filterItems(Context context, AdService adService, AdResponse response) {
        // Removal goes through the iterator, because removing from the list during a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<UnitsResponse.Unit> iterator = response.getItems().iterator();
        while (iterator.hasNext()) {
            UnitsResponse.Unit unit = iterator.next();
            // Only AdUnit items are tested, so content items and plain units stay in the list.
            if (unit instanceof AdResponse.AdUnit && shouldSkipItem(context, adService, (AdResponse.AdUnit) unit)) {
                iterator.remove();
            }
        }
    }

    public static boolean isValid(AdResponse response) {
        // Looks only at the main item, which filterItems never touches because it is held apart
        // from the list, even when it was taken from it.
        return response.getMainItem() != null;
    }

    // An item that is missing cannot be shown.
    public static boolean shouldSkipItem(Context context, AdService adService, AdResponse.AdUnit item) {
        return item == null;
    }
}
