/*
 * Base for the ways an ad is played inside an activity. attach records the activity, fetches the
 * ad storage and begins a session. detach removes the placement's stored ad, reports the close and
 * ends the session. The lifecycle hooks do nothing by default, except onStop, which hides any
 * overlay.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valvozo.android.AdController;
import com.valvozo.android.ServiceLocator;
import com.valvozo.android.storage.AdStorage;

import app.media.AdResponse;
import app.media.OverlayManager;

public abstract class AdPlaybackStrategy {
    protected AdStorage storage;
    protected Activity activity;
    protected String placement;

    /**
     * attach begins a session and detach ends it, so the two calls come in pairs.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        AdController.attachActivity(activity);
        storage = ServiceLocator.ClientFactory.getInstance().getAdStorage();
        ServiceLocator.ClientFactory.getInstance().getSessionTracker().beginSession();
    }

    public void detach(Activity activity) {
        this.activity = null;
        Bundle extras = activity.getIntent().getExtras();
        // With no extras the ad counts as not watched; with extras but no such key it counts as
        // watched.
        boolean watched = extras != null && extras.getBoolean("adWatchedExtraKey", true);
        // Dropping the stored response means a later show for this placement cannot reuse it from
        // storage.
        storage.remove(placement);
        AdController.notifyAdClosed(placement, watched);
        ServiceLocator.ClientFactory.getInstance().getSessionTracker().endSession();
    }

    public void onStart(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {
        OverlayManager.hideOverlay(activity);
    }

    /**
     * Returning true makes AdActivity consume the key; the default lets it pass on.
     */
    public boolean dispatchKey(Activity activity, KeyEvent event) {
        return false;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Needs attach to have set storage and setPlacement to have set placement first.
     */
    public AdResponse fetchContent() {
        return storage.read(placement);
    }
}
