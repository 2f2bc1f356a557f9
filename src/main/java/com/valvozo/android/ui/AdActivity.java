/*
 * Hosts one full-screen ad at a time and hands its lifecycle to a playback strategy chosen from
 * the item type. start refuses while the static isPlaying flag is set, and onDestroy clears the
 * flag and detaches the strategy. The strategy sits in a static field. Every lifecycle callback
 * and key event is forwarded to it, and permission results go to whatever listener
 * setPermissionListener last stored.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valvozo.android.ItemType;

import app.media.Logger;
import app.media.OverlayManager;

public class AdActivity extends Activity {
    /**
     * The type travels as its enum ordinal under this key, so sender and receiver must agree on
     * ItemType's constant order.
     */
    public static String itemTypeExtraKey = ItemType.class.getSimpleName();
    public static String placementExtraKey = "placement";

    /**
     * Set in start before the activity is created and cleared only in onDestroy; while it is set,
     * further start calls only log a warning.
     */
    private static boolean isPlaying = false;

    private static AdPlaybackStrategy currentStrategy;

    private PermissionResultListener permissionListener;

    public static void start(ItemType type, String placementId, Context context) {
        if (!isPlaying) {
            isPlaying = true;
            Intent intent = new Intent(context, AdActivity.class);
            // NEW_TASK lets start be called with a non-activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(itemTypeExtraKey, type.ordinal());
            intent.putExtra(placementExtraKey, placementId);
            context.startActivity(intent);
        } else {
            Logger.warn("An ad is currently being played, ad for placement: " + placementId + " not shown");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as -1, which is passed to fromOrdinal unchanged.
        int ordinalType = getIntent().getIntExtra(itemTypeExtraKey, -1);
        ItemType type = ItemType.fromOrdinal(ordinalType);
        String placement = getIntent().getStringExtra(placementExtraKey);
        // INTERSTITIAL and ENGAGEMENT share one strategy, while VIDEO and DISCOVERY_CENTER each
        // get their own; any other type finishes at once without attaching one.
        switch (type) {
            case VIDEO:
                currentStrategy = VideoAdFragment.newInstance(placement);
                break;
            case INTERSTITIAL:
            case ENGAGEMENT:
                currentStrategy = AdFlowFragment.newInstance(placement);
                break;
            case DISCOVERY_CENTER:
                currentStrategy = UnitsCenterFragment.newInstance(placement);
                break;
            default:
                finish();
                return;
        }
        Logger.debug("Strategy: " + currentStrategy);
        // attach must run before the lifecycle calls below, which rely on the activity, storage
        // and session it sets up.
        currentStrategy.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlaying = false;
        // The null check covers an onCreate that finished without choosing a strategy; clearing
        // the field keeps the static reference from outliving this activity.
        if (currentStrategy != null) {
            currentStrategy.detach(this);
            currentStrategy = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        currentStrategy.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentStrategy.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentStrategy.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        currentStrategy.onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentStrategy.onPause(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an overlay is shown, every key is consumed here and reaches neither the strategy
        // nor the activity; otherwise the strategy gets the first chance to take it.
        if (OverlayManager.isOverlayShown() || currentStrategy.dispatchKey(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results that arrive with no listener set are dropped.
        if (permissionListener != null) {
            permissionListener.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setPermissionListener(PermissionResultListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public interface PermissionResultListener {
        void onPermissionsResult(int requestCode,
                                 String[] permissions,
                                 int[] grantResults);
    }
}
