/*
 * Shows one stored content recommendation at a time in a full-screen units layout. start refuses
 * while the static isShowing flag is set. onCreate reads the recommendation for the placement from
 * content storage and finishes if none is there. onDestroy drops the stored entry, reports the
 * close and clears the flag.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valvozo.android.AdController;
import com.valvozo.android.R;
import com.valvozo.android.ServiceLocator;
import com.valvozo.android.storage.ContentStorage;

import app.media.Logger;
import app.media.OverlayManager;
import app.media.ContentRecommendation;

public class ContentRecommendationActivity extends Activity {
    private static boolean isShowing = false;

    private ColorTvUnitsCenterLayout unitsLayout;
    private ContentStorage contentStorage;
    private String placement;
    private ContentRecommendation recommendation;

    public static void start(String placement, Context context) {
        if (!isShowing) {
            isShowing = true;
            Intent intent = new Intent(context, ContentRecommendationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "placement" key must match the one onCreate reads.
            intent.putExtra("placement", placement);
            context.startActivity(intent);
        } else {
            Logger.warn("Content recommendation is already being played");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = getIntent().getStringExtra("placement");

        setContentView(R.layout.color_tv_activity_units_center);

        contentStorage = ServiceLocator.ClientFactory.getInstance().getContentStorage();
        recommendation = contentStorage.read(placement);

        // finish still leads to onDestroy, so a missing recommendation also clears isShowing and
        // sends the close notice.
        if (recommendation == null) {
            Logger.error("Content recommendation was not available");
            finish();
        } else {
            unitsLayout = findViewById(R.id.layoutUnitsCenter);
            unitsLayout.show(this, recommendation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The entry is removed on every destroy, including when nothing was shown.
        contentStorage.remove(placement);

        AdController.notifyContentClosed(placement);
        contentStorage = null;
        isShowing = false;
        unitsLayout = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an overlay is shown, every key is consumed before it reaches the views.
        return OverlayManager.isOverlayShown() || super.dispatchKeyEvent(event);
    }
}
