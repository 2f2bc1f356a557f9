package app.media;

import android.app.Activity;
import android.text.TextUtils;

import com.valvozo.android.AdListeners;
import com.valvozo.android.ItemType;

/**
 * The state of one interstitial or engagement ad flow: the ad, whether its video was watched and
 * whether the flow is over.
 */
public class AdManager {
    private AdResponse ad;
    private boolean watched;
    private boolean finished;

    public void setAd(AdResponse ad) {
        this.ad = ad;
    }

    public AdResponse getAd() {
        return ad;
    }

    // The flow starts with a video when the main item has media.
    public boolean isVideo() {
        return !TextUtils.isEmpty(getAdData().getMediaUrl());
    }

    public AdResponse.AdUnit getAdData() {
        return ad.getMainItem();
    }

    // The item the single ad after the video shows.
    public AdResponse.AdUnit getActionItem() {
        return ad.getMainItem();
    }

    public boolean isImageType() {
        return hasAction("image");
    }

    public boolean isProductType() {
        return hasAction("product");
    }

    private boolean hasAction(String type) {
        UnitAction action = getActionItem().getAction();
        return action != null && type.equals(action.getType());
    }

    public void markWatched() {
        watched = true;
    }

    // A video may be closed only once it was watched.
    public boolean isClosable() {
        return !isVideo() || watched;
    }

    // An engagement ad asks for the user's contact before it ends.
    public boolean needsSubscription() {
        return ad.getItemType() == ItemType.ENGAGEMENT;
    }

    public boolean isBackDisabled() {
        return false;
    }

    /**
     * Ends the flow: the listener hears that the ad finished, and the activity closes.
     */
    public void show(Activity activity, AdListeners.AdListener listener) {
        if (listener != null) {
            listener.onAdFinished();
        }
        finished = true;
        activity.finish();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void close() {
        finished = true;
    }
}
