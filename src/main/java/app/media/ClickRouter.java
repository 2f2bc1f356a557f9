package app.media;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valvozo.android.AdController;
import com.valvozo.android.di.Injector;
import com.valvozo.android.ui.ItemType;

public class ClickRouter {

    public interface ItemClickListener {
        void onItemClick(View mainView, AdModel.AdItem item);
    }

    /**
     * Content items are checked first. Items that are neither content nor ads are ignored. The
     * listener is used only for ads whose type is neither APPSTORE nor CONTENT.
     */
    public static void route(Activity context, View mainView, ItemModel.Item adItem, ItemClickListener listener) {
        ItemType typeId = adItem.getItemType();

        if (adItem instanceof ContentModel.ContentItem) {
            openContent(context, (ContentModel.ContentItem) adItem);
        } else if (adItem instanceof AdModel.AdItem) {
            if (typeId == ItemType.APPSTORE || typeId == ItemType.CONTENT) {
                openAppStore(context, (AdModel.AdItem) adItem);
            } else {
                listener.onItemClick(mainView, (AdModel.AdItem) adItem);
            }
        }
    }

    private static void openContent(Activity context, ContentModel.ContentItem adItem) {
        Logger.info("Content with video id: " + adItem.getVideoId() + " has been clicked");

        // The choice is reported before any link is opened.
        AdController.onContentChosen(adItem);

        // Only non-empty links that do not start with "http" go to the navigator, so http and
        // https links are not opened here.
        if (!TextUtils.isEmpty(adItem.getLink()) && !adItem.getLink().startsWith("http")) {
            Injector.getInstance().getNavigator().openLink(adItem.getLink(), context);
        }
    }

    private static void openAppStore(Activity context, AdModel.AdItem adItem) {
        Injector.getInstance().getNavigator().openAd(context, adItem);
    }

}
