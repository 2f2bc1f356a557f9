/*
 * Static entry point. init checks the platform level and its arguments before handing context and
 * appId to AdController, and most other calls forward to AdController unchanged. It also holds
 * process-wide static state of its own: the currency-earned listener list and the debug flag.
 */
package com.valvozo.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valvozo.android.storage.UserProfile;

import java.util.ArrayList;
import java.util.List;

import app.media.Logger;
import app.media.SdkUtils;

public class ColorTvSdk {

    /**
     * Defaults to false and changes only through setDebugMode.
     */
    private static boolean debugMode = false;

    /**
     * A plain ArrayList with no synchronization or duplicate check, so the same listener can be
     * added twice and null is accepted.
     */
    private static List<OnCurrencyEarnedListener> onCurrencyEarnedListeners =
            new ArrayList<OnCurrencyEarnedListener>();

    public static void init(Context context, String appId) {

        // The level check runs before argument validation, so on older devices even a null context
        // or an empty appId logs a warning and returns instead of throwing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.warn("Android API level < 21, Brightcast SDK will not initialize");
            return;
        }

        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException(SdkUtils.formatMessage("Empty appId!"));
        }

        if (context == null) {
            throw new IllegalArgumentException(SdkUtils.formatMessage("Context is null!"));
        }

        AdController.init(context, appId);
    }

    /**
     * Add a listener for any currency earned event.
     * @see OnCurrencyEarnedListener
     */
    public static void addOnCurrencyEarnedListener(OnCurrencyEarnedListener onCurrencyEarnedListener) {
        onCurrencyEarnedListeners.add(onCurrencyEarnedListener);
    }

    /**
     * Remove a listener previously added for currency earned events.
     * @see OnCurrencyEarnedListener
     */
    public static void removeOnCurrencyEarnedListener(OnCurrencyEarnedListener onCurrencyEarnedListener) {
        // List.remove(Object) drops only the first equal entry; a listener added twice and removed
        // once stays registered once.
        onCurrencyEarnedListeners.remove(onCurrencyEarnedListener);
    }

    /**
     * Clear all onCurrencyEarnedListeners.
     */
    public static void clearOnCurrencyEarnedListeners() {
        onCurrencyEarnedListeners.clear();
    }
    /**
     * Gets a list of added onCurrencyEarnedListeners
     */
    static List<OnCurrencyEarnedListener> getOnCurrencyEarnedListeners() {
		// Returns the live list rather than a copy, so changes made through it alter the
		// registered listeners.
		return onCurrencyEarnedListeners;
	}
    
    public static void registerAdListener(ColorTvAdListener listener) {
        AdController.setAdListener(listener);
    }

    public static void registerContentRecommendationListener(ColorTvContentRecommendationListener listener) {
        AdController.setContentRecommendationListener(listener);
    }

    public static void loadAd(String placement) {
        // Passes an empty string as the first argument to AdController.loadAd.
        AdController.loadAd("", placement);
    }

    public static void showAd(String placement) {
        AdController.showAd(placement);
    }

    public static void loadContentRecommendation(String placement, String videoId) {
        AdController.loadContentRecommendation(placement, videoId);
    }
    public static void loadContentRecommendation(String placement) {
        // The one-argument overload forwards "" as the videoId.
        AdController.loadContentRecommendation(placement, "");
    }

    public static void showContentRecommendation(String placement) {
        AdController.showContentRecommendation(placement);
    }

    public static void reportVideoTrackingEvent(String placement, String key, Long value) {
        AdController.reportEvent(placement, key, value);
    }

    public static void reportVideoTrackingEvent(String placement, String key) {
        // The two-argument overload forwards a null value.
        AdController.reportEvent(placement, key, null);
    }

    public static void setDebugMode(boolean debugMode) {
        ColorTvSdk.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Starts the AdController session; onDestroy stops it.
     */
    public static void onCreate(){
        AdController.startSession();
    }

    public static void onDestroy(){
        AdController.stopSession();
    }

    public static void registerReferrer(Context context, String referrer){
        AdController.setReferrer(context, referrer);
    }

    public static void setUserId(String id){
        AdController.setUserId(id);
    }

    public static void setRecordAudioEnabled(boolean enabled){
        AdController.setRecordAudioEnabled(enabled);
    }

    public static UserProfile getUserProfile(){
        return AdController.getUserProfile();
    }
}
