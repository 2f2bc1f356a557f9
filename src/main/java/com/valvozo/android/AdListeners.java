package com.valvozo.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valvozo.android.storage.SessionStore;
import com.valvozo.android.storage.SettingsStore;

import app.media.AdResponse;
import app.media.ContentRecommendation;
import app.media.HttpClient;
import app.media.Logger;
import app.media.ThreadDispatcher;

/**
 * Acts on what the user chooses in a shown ad or recommendation: it records the choice with the
 * server and opens the chosen link.
 */
public class AdListeners {
    private final Context context;
    private final SettingsStore settingsStore;
    private final SessionStore sessionStore;
    private final ThreadDispatcher threadDispatcher;
    private final AdServerClient adServerClient;
    private final AdService adService;
    private final HttpClient httpClient;

    public AdListeners(Context context, SettingsStore settingsStore, SessionStore sessionStore,
                       ThreadDispatcher threadDispatcher, AdServerClient adServerClient,
                       AdService adService, HttpClient httpClient) {
        this.context = context;
        this.settingsStore = settingsStore;
        this.sessionStore = sessionStore;
        this.threadDispatcher = threadDispatcher;
        this.adServerClient = adServerClient;
        this.adService = adService;
        this.httpClient = httpClient;
    }

    public void handleContentChosen(ContentRecommendation.ContentItem item) {
        adService.trackClick(item);
    }

    public void openLink(String link, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Logger.warn("Nothing can open " + link);
        }
    }

    // Records the click and opens the unit's link, if it has one.
    public void openAd(Activity activity, AdResponse.AdUnit unit) {
        adService.trackClick(unit);
        if (!TextUtils.isEmpty(unit.getLink())) {
            openLink(unit.getLink(), activity);
        }
    }

    /**
     * Hears how an ad flow step ends.
     */
    public interface AdListener {
        void onAdClosed();

        void onAdFinished();
    }
}
