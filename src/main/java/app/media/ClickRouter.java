/*
 * Sends a clicked item to its handler by runtime type. Content items are recorded and may open
 * their link. Ad units of the APPSTORE or CONTENT type open through the navigator, and any other
 * ad unit goes to the caller's listener. Items of neither type are ignored.
 */
package app.media;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valvozo.android.AdController;
import com.valvozo.android.ItemType;
import com.valvozo.android.ServiceLocator.ClientFactory;

public class ClickRouter {

    public interface ItemClickListener {
        void onItemClick(View mainView, AdResponse.AdUnit item);
    }

    public static void route(Activity context, View mainView, UnitsResponse.Unit adItem, ItemClickListener listener) {
        ItemType itemType = adItem.getItemType();

        if (adItem instanceof ContentRecommendation.ContentItem) {
            openContent(context, (ContentRecommendation.ContentItem) adItem);
        } else if (adItem instanceof AdResponse.AdUnit) {
            if (itemType == ItemType.APPSTORE || itemType == ItemType.CONTENT) {
                openAppStore(context, (AdResponse.AdUnit) adItem);
            } else {
                listener.onItemClick(mainView, (AdResponse.AdUnit) adItem);
            }
        }
    }

    private static void openContent(Activity context, ContentRecommendation.ContentItem adItem) {
        Logger.info("Content with video id: " + adItem.getVideoId() + " has been clicked");

        AdController.onContentChosen(adItem);

        // Only non-empty links that do not start with "http" are opened here, so both http and
        // https links are skipped.
        if (!TextUtils.isEmpty(adItem.getLink()) && !adItem.getLink().startsWith("http")) {
            ClientFactory.getInstance().getNavigator().openLink(adItem.getLink(), context);
        }
    }

    private static void openAppStore(Activity context, AdResponse.AdUnit adItem) {
        ClientFactory.getInstance().getNavigator().openAd(context, adItem);
    }

}
