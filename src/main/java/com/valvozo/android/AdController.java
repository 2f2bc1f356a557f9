/*
 * Static entry point that loads, stores, shows and expires ads and content recommendations per
 * placement, and delivers currency rewards. init or initSdk builds one shared instance whose
 * injected collaborators the other methods read; most public calls return early through
 * isInitialized until then. A load is deduplicated per placement through a loading set, then
 * requested through adService and parsed into an ApiResponse. The result is stored in adStorage or
 * contentStorage with an expiry task posted on mainHandler and reported to the listener. Showing a
 * placement cancels its expiry task and starts an activity, and closing an ad starts a currency
 * poll that hands granted rewards to the currency listeners on the main thread.
 */
package com.valvozo.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import app.media.AdCallback;
import app.media.AdHelper;
import app.media.AdResponse;
import app.media.ApiResponse;
import app.media.ContentRecommendation;
import app.media.CurrencyReward;
import app.media.DateParser;
import app.media.ErrorResponse;
import app.media.HttpCallback;
import app.media.HttpClient;
import app.media.HttpResponse;
import app.media.Logger;
import app.media.SdkUtils;
import app.media.SessionTracker;
import app.media.SpeedTester;
import app.media.ThreadDispatcher;

import com.valvozo.android.ColorTvError.ErrorCode;
import com.valvozo.android.storage.AdStorage;
import com.valvozo.android.storage.ContentStorage;
import com.valvozo.android.storage.ExpiringStorage;
import com.valvozo.android.storage.PollQueue;
import com.valvozo.android.storage.SettingsStore;
import com.valvozo.android.storage.UserProfile;
import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.valvozo.android.ServiceLocator.ClientFactory;

public class AdController {

    /**
     * The one shared controller; null until init or initSdk has run, which is what isInitialized
     * tests.
     */
    private static AdController instance;

    /**
     * Application context taken from the context passed to the first init or initSdk call, so no
     * Activity passed there is held.
     */
    private static Context appContext;

    /**
     * Package-private so AdControllerMembersInjector can assign them; createInstance injects all
     * eight before init or initSdk goes on, so they are null only before the first init.
     */
    SettingsStore settingsStore;
    ThreadDispatcher threadRunner;
    AdService adService;
    SessionTracker sessionTracker;
    AdStorage adStorage;
    ContentStorage contentStorage;
    UserProfile userProfile;
    AdListeners contentController;

    private static ColorTvAdListener adListener;
    private static ColorTvContentRecommendationListener contentListener;

    /**
     * Placements with an ad request in flight. Set.add returns false for a placement already
     * present, which is how loadAd detects a second call; entries leave only through
     * notifyAdLoaded or notifyAdError.
     */
    private static Set<String> loadingAdIds = new HashSet<>();
    /**
     * Same role for content recommendations; entries leave only through notifyContentLoaded or
     * notifyContentError.
     */
    private static Set<String> loadingContentIds = new HashSet<>();

    /**
     * JSON field read as a boolean from each poll response to decide whether a reward was granted.
     */
    private static String statusKey = "status";
    /**
     * 5000 ms: the wait before schedulePoll's second poll.
     */
    private static long retryDelayMillis = TimeUnit.SECONDS.toMillis(5);

    /**
     * Latest expiry runnable posted for each placement, kept so showAd and
     * showContentRecommendation can remove it from mainHandler.
     */
    private static Map<String, Runnable> adExpiryTasks = new HashMap<>();
    private static Map<String, Runnable> contentExpiryTasks = new HashMap<>();

    /**
     * Runs the expiry tasks; the no-argument Handler constructor binds it to the looper of the
     * thread that first loads this class.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Setup runs only on the first call; later calls, even with a different appId, change nothing.
     * APP_ID is written before storeDeviceInfo because that method logs it.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            createInstance(context);
            instance.settingsStore.putString(SettingsStore.SettingKey.APP_ID, appId);
            instance.storeDeviceInfo();
            fetchAdvertisingId();
            ClientFactory.getInstance().start();

            // Screen width in pixels from the passed context's display metrics; only init records
            // it, initSdk does not.
            SdkUtils.setScreenWidth(context.getResources().getDisplayMetrics().widthPixels);
        }
    }

    /**
     * Same setup as init except that it writes no APP_ID and no screen width, so APP_ID stays
     * whatever the settings store already holds.
     */
    public static void initSdk(Context context) {
        if (instance == null) {
            createInstance(context);
            instance.storeDeviceInfo();
            fetchAdvertisingId();
            ClientFactory.getInstance().start();
        }
    }

    /**
     * ClientFactory.init must run before getInstance(). Injection fills the instance fields that
     * every other method reads.
     */
    private static void createInstance(Context context) {
        appContext = context.getApplicationContext();
        instance = new AdController();

        ClientFactory.init(appContext);
        ClientFactory.getInstance().inject(instance);
    }

    /** Called by the activity that shows the current ad; nothing in the SDK needs it kept. */
    public static void attachActivity(Activity activity) {
    }

    public static void setContentRecommendationListener(ColorTvContentRecommendationListener listener) {
        contentListener = listener;
    }

    /**
     * Writes the Android ID under ADVERTISING_ID so a value exists at once; fetchAdvertisingId
     * later overwrites it with the Play Services ID when it gets one. If the package lookup fails,
     * APP_VERSION is left unset and the stack trace prints only in debug mode.
     */
    private void storeDeviceInfo() {
        final String advertisingId =
                Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        settingsStore.putString(SettingsStore.SettingKey.ADVERTISING_ID, advertisingId);

        try {
            String appVersion = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName;
            settingsStore.putString(SettingsStore.SettingKey.APP_VERSION, appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }

        Logger.info("Initialized with appId: " + instance.settingsStore.getString(SettingsStore.SettingKey.APP_ID));
    }

    /**
     * Runs under the class lock, so checking and marking the placement cannot interleave between
     * two callers. A placement already holding a valid or permanent response gets an immediate
     * loaded callback instead of a request.
     */
    static synchronized void loadAd(final String source, final String placement) {
        if (!isInitialized()) {
            return;
        }

        // Without a network, the error is reported before the placement is marked; notifyAdError's
        // remove is then a no-op unless an earlier request is in flight.
        if (!SpeedTester.isNetworkAvailable(appContext)) {
            notifyAdError(placement, ColorTvError.ErrorCode.NETWORK_ERROR, "No network connection.");
            return;
        }

        // Example: two loadAd calls for placement "home" before the response arrives; the first
        // add returns true and sends the request, the second returns false and only logs that the
        // ad is still loading.
        boolean isAlreadyLoading = !loadingAdIds.add(placement);
        // The already-stored case has just added the placement too; notifyAdLoaded in the else
        // branch removes that mark again.
        if (!isAlreadyLoading && !instance.adStorage.hasValidOrPermanent(placement)) {
            instance.adService.requestAd(placement, source, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        if (response.isSuccessful()) {
                            // Only ErrorResponse and AdResponse are handled here; any other parsed
                            // type, such as a content recommendation, falls to the final error
                            // branch.
                            ApiResponse apiResponse = ApiResponse.parse(response.getJson());
                            if (apiResponse instanceof ErrorResponse) {
                                ErrorResponse errorResponse = (ErrorResponse) apiResponse;
                                // The server's numeric error code is mapped to the SDK's ErrorCode
                                // before reaching the listener.
                                ErrorCode errorCode = ErrorCode.fromCode(errorResponse.getCode());
                                notifyAdError(placement, errorCode, errorResponse.getMessage());
                            } else if (apiResponse instanceof AdResponse) {
                                AdResponse adResponse = (AdResponse) apiResponse;
                                ItemType type = adResponse.getItemType();
                                // A null item type means the response named a type the SDK has no
                                // ItemType for; the raw name goes into the message.
                                if (type == null) {
                                    notifyAdError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                            "Unknown ad type: " + adResponse.getTypeName());
                                    return;
                                }
                                // Filtering happens before the emptiness check, so a response
                                // whose items are all filtered out is reported as NO_ADS.
                                if (type.equals(ItemType.DISCOVERY_CENTER) || type.equals(ItemType.INTERSTITIAL)) {
                                    AdHelper.filterItems(appContext, instance.adService, adResponse);
                                }

                                if (adResponse.getItems().size() == 0) {
                                    notifyAdError(placement, ErrorCode.NO_ADS, "No ads avaliable");
                                    return;
                                } else if (!AdHelper.isValid(adResponse)) {
                                    notifyAdError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                            "Ad response isn't correct");
                                    return;
                                }

                                // Video always needs prerequisites; any other type except
                                // discovery center needs them only when its main item has a media
                                // URL. Example: an interstitial whose main item has an empty media
                                // URL is stored and reported at once.
                                boolean needToFetchFromAd = type != null &&
                                        (type.equals(ItemType.VIDEO) ||
                                                (!type.equals(ItemType.DISCOVERY_CENTER) &&
                                                        !TextUtils.isEmpty(adResponse.getMainItem().getMediaUrl())));

                                // A discovery center first requests a featured item;
                                // loadFeaturedAd does the storing and the loaded callback.
                                if (type.equals(ItemType.DISCOVERY_CENTER)) {
                                    loadFeaturedAd(placement, adResponse);
                                } else if (needToFetchFromAd) {
                                    loadAdPrerequisites(placement, adResponse);
                                } else {
                                    // Expiry is scheduled and the response stored before the
                                    // loaded callback, so a listener that shows the ad at once
                                    // finds it in storage.
                                    scheduleExpiry(placement, adResponse, instance.adStorage, adExpiryTasks);
                                    instance.adStorage.put(placement, adResponse);
                                    notifyAdLoaded(placement);
                                }
                            } else {
                                notifyAdError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                        "Recommendation Center loaded instead of Ad");
                            }
                        } else if (response.isNetworkError()) {
                            notifyAdError(placement, ErrorCode.NETWORK_ERROR,
                                    "Error while fetching ad, server response code " + response.getStatusCode());
                        } else {
                            notifyAdError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                    "Error while fetching ad, server response code " + response.getStatusCode());
                        }
                    } catch (IOException e) {
                        // Connection failures map to INTERNAL_SERVER_ERROR while JSON parse
                        // failures map to INTERNAL_SDK_ERROR.
                        notifyAdError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                "Error while fetching ad because of server connection exception");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        notifyAdError(placement, ErrorCode.INTERNAL_SDK_ERROR,
                                "Error while fetching ad because couldn't parse JSON sent by the server");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // A load still in flight gets no callback here; its caller is answered when the first
            // request finishes.
            if (isAlreadyLoading) {
                Logger.debug("Ad for " + placement + " is still loading");
            } else {
                Logger.debug("Ad for " + placement + " is already loaded.");
                notifyAdLoaded(placement);
            }
        }
    }

    /**
     * Stores the response returned by loadPrerequisites, not the one passed in; on error nothing
     * is stored and the error reaches the listener.
     */
    private static void loadAdPrerequisites(final String placement, AdResponse adResponse) {
        instance.adService.loadPrerequisites(adResponse, new AdCallback() {
            @Override
            public void onSuccess(AdResponse prerequisitedResponse) {
                instance.adStorage.put(placement, prerequisitedResponse);
                AdController.notifyAdLoaded(placement);
            }

            @Override
            public void onError(ErrorCode errorCode, String message) {
                notifyAdError(placement, errorCode, message);
            }
        });
    }

    /**
     * Best effort: notifyAdLoaded is called whatever happens to the featured request. A
     * non-successful response, or a featured item that shouldSkipItem rejects, keeps the ad's own
     * main item. On a JSON or IO error, the placement's stored entry is removed.
     */
    private static void loadFeaturedAd(final String placement, final AdResponse ad) {
        instance.adService.requestAd(placement, ItemType.FEATURED.toRemoteName(), new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    // A non-successful featured response yields null JSON, so the ad keeps its own
                    // main item but is still stored with its expiry.
                    JSONObject json = response.isSuccessful() ? response.getJson() : null;
                    if (json != null) {
                        AdResponse adResponse = new AdResponse(json);
                        if (!AdHelper.shouldSkipItem(appContext, instance.adService, adResponse.getMainItem())) {
                            ad.setMainItem(adResponse.getMainItem());
                        }
                    }

                    scheduleExpiry(placement, ad, instance.adStorage, adExpiryTasks);
                    instance.adStorage.put(placement, ad);

                } catch (JSONException | IOException e) {
                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                    instance.adStorage.remove(placement);
                }
                AdController.notifyAdLoaded(placement);
            }
        });
    }

    // Reports expiry at the server-given time unless a valid response is stored by then.
    private static void scheduleExpiry(final String placement,
                                       ApiResponse response,
                                       final ExpiringStorage storage,
                                       final Map<String, Runnable> tasks) {
        // An empty or null expiration date posts no task, so that placement is never reported
        // expired through this path.
        String expireString = response.getExpirationDate();
        if (!TextUtils.isEmpty(expireString)) {
            Date expireDate = DateParser.parseDefaultDate(expireString);
            final Runnable removeTask = new Runnable() {
                @Override
                public void run() {
                    // Storage is checked again when the task runs, so a placement that was
                    // reloaded and holds a valid or permanent response by then reports nothing.
                    if (!storage.hasValidOrPermanent(placement)) {
                        AdController.notifyAdExpired(placement);
                    }
                }
            };

            tasks.put(placement, removeTask);
            // Delay is the expiry time minus now. Example: expiry 30 s from now gives 30000 ms; a
            // date already past gives a negative delay, and the task runs at the handler's next
            // chance.
            mainHandler.postDelayed(removeTask,
                    expireDate.getTime() - Calendar.getInstance().getTimeInMillis());
        }
    }


    /**
     * Only a response returned by getValid is shown; a null result reports NO_ADS and points the
     * caller to loadAd.
     */
    static synchronized void showAd(final String placement) {
        if (!isInitialized()) {
            return;
        }

        AdResponse adResponse = instance.adStorage.getValid(placement);
        if (adResponse != null) {
            // Removing the expiry task first keeps the listener from hearing that an ad being
            // shown has expired.
            AdController.mainHandler.removeCallbacks(adExpiryTasks.get(placement));
            // The ad is handed to queueCurrencyPoll before its activity starts.
            instance.adService.queueCurrencyPoll(adResponse);
            AdActivity.start(adResponse.getItemType(), placement, appContext);
        } else {
            String errorMessage = "Ad for " + placement +
                    " is not loaded! Please use ColorTvSdk.loadAd() method first.";
            notifyAdError(placement, ErrorCode.NO_ADS, errorMessage);
        }
    }

    /**
     * Starting a session also polls for currency, subject to the two-second throttle.
     */
    public static void startSession() {
        if (isInitialized()) {
            instance.sessionTracker.beginSession();
            pollCurrency();
        }
    }

    public static void stopSession() {
        if (isInitialized()) {
            instance.sessionTracker.endSession();
        }
    }

    /**
     * Before init, the referrer is only persisted through a fresh SettingsStore;
     * fetchAdvertisingId sends it after init. After init it is stored and sent at once.
     */
    public static void setReferrer(Context context, String referrer) {
        if (instance == null) {
            new SettingsStore(context).putString(SettingsStore.SettingKey.REFERRER, referrer);
        } else {
            instance.settingsStore.putString(SettingsStore.SettingKey.REFERRER, referrer);
            instance.adService.sendReferrer();
        }

        Logger.info("REFERRER: set to" + referrer);
    }

    /**
     * Ignored before init apart from the error log; after it, the session tracker is told of the
     * new ID.
     */
    static void setUserId(String id) {
        if (isInitialized()) {
            instance.settingsStore.putString(SettingsStore.SettingKey.USER_ID, id);
            instance.sessionTracker.onUserIdChanged();
        }
    }

    /**
     * The loading mark is cleared at once on the caller's thread, even with no listener; only the
     * listener call hops to the main thread.
     */
    private static void notifyAdLoaded(final String placement) {
        loadingAdIds.remove(placement);
        if (adListener != null) {
            instance.threadRunner.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdLoaded(placement);
                }
            });
        }
    }

    private static void notifyAdError(final String placement, final ErrorCode code, final String message) {
        loadingAdIds.remove(placement);
        if (adListener != null) {
            instance.threadRunner.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdError(placement, new ColorTvError(code, message));
                }
            });
        }
    }

    /**
     * Polls for currency first, then calls both onAdClosed overloads on the main thread, the one
     * with the success flag first.
     */
    public static void notifyAdClosed(final String placement, final boolean success) {
        schedulePoll();
        if (adListener != null) {
            instance.threadRunner.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClosed(placement, success);
                    adListener.onAdClosed(placement);
                }
            });
        }
    }

    /**
     * Leaves the loading set and storage untouched; it only informs the listener.
     */
    public static void notifyAdExpired(final String placement) {
        if (adListener != null) {
            instance.threadRunner.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdExpired(placement);
                }
            });
        }
    }

    // Polls now and, while rewards are still pending, once more after a delay.
    private static void schedulePoll() {
        pollCurrency();
        // The retry comes 5000 ms after the first poll, past the 2000 ms window of
        // isPollThrottled, so the throttle does not drop it.
        if (!ClientFactory.getInstance().pollQueue().isEmpty()) {
            // This Handler binds to the looper of the thread calling notifyAdClosed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollCurrency();
                }
            }, retryDelayMillis);
        }
    }

    /**
     * The timestamp is written before the network task is posted, so any call within the next two
     * seconds is dropped even if this poll has not finished.
     */
    public static void pollCurrency() {
        if (!isPollThrottled()) {
            instance.settingsStore
                    .putLong(SettingsStore.LongSettingKey.LAST_POLL_TIMESTAMP, System.currentTimeMillis());
            instance.threadRunner.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    PollQueue pollQueue = ClientFactory.getInstance().pollQueue();
                    // Each queued cursor is fetched with GET; a non-200 status leaves it queued
                    // for a later poll, and an exception skips only that cursor.
                    for (String cursor : pollQueue.getAll()) {
                        try {
                            HttpResponse pollResponse = ClientFactory.getInstance().getHttpClient()
                                    .request(cursor, null, HttpClient.Method.GET);
                            if (pollResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                handlePollResponse(pollQueue, cursor, pollResponse);
                            }
                        } catch (JSONException | IOException e) {
                            if (ColorTvSdk.isDebugMode()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                private void handlePollResponse(PollQueue queue, String cursor, HttpResponse response) throws IOException, JSONException {
                    JSONObject json = response.getJson();
                    // Only a true status produces a reward; the cursor is removed from the queue
                    // before delivery, and a false status leaves it for the next poll.
                    if (json.getBoolean(statusKey)) {
                        CurrencyReward reward = new CurrencyReward(json);
                        queue.remove(cursor);
                        deliverReward(reward);
                    }
                }

                private void deliverReward(final CurrencyReward reward) {
                    instance.threadRunner.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            notifyCurrencyEarned(reward.getCurrency(), reward.getMediaName(), reward.getAmount());
                        }
                    });
                }

                // Every registered listener receives each reward, in the order ColorTvSdk returns
                // them.
                private void notifyCurrencyEarned(String currency, String mediaName, int amount) {
                    for (OnCurrencyEarnedListener listener : ColorTvSdk.getOnCurrencyEarnedListeners()) {
                        // The listener takes what was shown, the amount, then the currency.
                        listener.onCurrencyEarned(mediaName, amount, currency);
                    }
                }
            });
        }
    }

    // True while the last poll was less than two seconds ago.
    private static boolean isPollThrottled() {
        // Example: last poll at 10000 ms, now 11500 ms gives 1500 < 2000, so the call is
        // throttled; at 12000 ms the difference is 2000 and the poll runs.
        long lastPollTimestamp = instance.settingsStore
                .getLong(SettingsStore.LongSettingKey.LAST_POLL_TIMESTAMP);
        return (System.currentTimeMillis() - lastPollTimestamp) < TimeUnit.SECONDS.toMillis(2);
    }

    /**
     * Runs on the network thread. NoClassDefFoundError is caught with the checked exceptions so an
     * app built without the Play Services library falls back to the Android ID. registerDevice and
     * sendReferrer run after either branch, once an ID has been stored.
     */
    private static void fetchAdvertisingId() {
        instance.threadRunner.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                String advertisingId;
                boolean isLimitAdTrackingEnabled;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    advertisingId = info.getId();
                    isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();

                    instance.settingsStore.putString(SettingsStore.SettingKey.ADVERTISING_ID, advertisingId);
                    instance.settingsStore.putBoolean(SettingsStore.BooleanSettingKey.IS_LIMIT_AD_TRACKING_ENABLED,
                            isLimitAdTrackingEnabled);
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException
                        | IOException | NoClassDefFoundError e) {
                    // Without Play Services the Android ID stands in for the advertising ID.
                    Logger.info("Please, provide Google Play Services to your app dependencies!");
                    advertisingId = Settings.Secure.getString(appContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    instance.settingsStore.putString(SettingsStore.SettingKey.ADVERTISING_ID, advertisingId);
                }

                instance.adService.registerDevice();
                instance.adService.sendReferrer();
            }
        });
    }

    /**
     * Logs an error on every call made before init, then reports whether the instance exists.
     */
    private static boolean isInitialized() {
        if (instance == null) {
            Logger.error(SdkUtils.formatMessage("ColorTvSdk not initialized! Please, use ColorTvSdk.init() method before."));
        }
        return instance != null;
    }

    public static void setAdListener(ColorTvAdListener listener) {
        adListener = listener;
    }

    /**
     * Null before init, with the error logged.
     */
    public static UserProfile getUserProfile() {
        return !isInitialized() ? null : instance.userProfile;
    }

    public static void setRecordAudioEnabled(boolean recordAudioEnabled) {
        if (isInitialized()) {
            instance.settingsStore
                    .putBoolean(SettingsStore.BooleanSettingKey.RECORD_AUDIO_ENABLED, recordAudioEnabled);
        }
    }

    /**
     * Same flow as showAd: only a response from getValid is shown, its expiry task is removed
     * first, and otherwise NO_ADS goes to the content listener.
     */
    public static void showContentRecommendation(final String placement) {
        if (!isInitialized()) {
            return;
        }

        ContentRecommendation contentRecommendation = instance.contentStorage.getValid(placement);
        if (contentRecommendation != null) {
            AdController.mainHandler.removeCallbacks(contentExpiryTasks.get(placement));
            ContentRecommendationActivity.start(placement, appContext);
        } else {
            notifyContentError(placement, ErrorCode.NO_ADS,
                    "Content recommendation is not loaded! Please use ColorTvSdk.loadContentRecommendation()" +
                            " method first.");
        }
    }

    public static void loadContentRecommendation(final String placement, String videoId) {
        Logger.info("Was asked to load content rec for " + placement + " placement with video id: " + videoId);
        fetchContentRecommendation(placement, videoId);
    }

    /**
     * Same class-lock, loading-set and stored-response handling as loadAd, using loadingContentIds
     * and contentStorage.
     */
    static synchronized void fetchContentRecommendation(final String placement, final String videoId) {
        if (!isInitialized()) {
            return;
        }

        if (!SpeedTester.isNetworkAvailable(appContext)) {
            notifyContentError(placement, ErrorCode.NETWORK_ERROR, "No network connection.");
            return;
        }

        boolean isAlreadyLoading = !loadingContentIds.add(placement);
        if (!isAlreadyLoading && !instance.contentStorage.hasValidOrPermanent(placement)) {
            Logger.info("Content recommendation is about to load");
            instance.adService.requestContentRecommendation(placement, videoId, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        if (response.isSuccessful()) {
                            ApiResponse apiResponse = ApiResponse.parse(response.getJson());
                            if (apiResponse instanceof ErrorResponse) {
                                ErrorResponse errorResponse = (ErrorResponse) apiResponse;
                                // The numeric server code goes through notifyContentErrorCode for
                                // mapping to ErrorCode.
                                AdController.notifyContentErrorCode(placement, errorResponse.getCode(), errorResponse.getMessage());
                            } else if (apiResponse instanceof ContentRecommendation) {
                                // A ContentRecommendation is built afresh from the response JSON;
                                // an empty item list is reported as NO_ADS and nothing is stored.
                                ContentRecommendation recommendation = new ContentRecommendation(response.getJson());
                                if (recommendation.getItems().size() == 0) {
                                    AdController.notifyContentError(placement, ErrorCode.NO_ADS, "No content avaliable");
                                } else {
                                    scheduleExpiry(placement, recommendation, instance.contentStorage, contentExpiryTasks);
                                    instance.contentStorage.put(placement, recommendation);
                                    notifyContentLoaded(placement);
                                }
                            } else {
                                AdController.notifyContentError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                        "Ad loaded instead of Recommendation Center");
                            }
                        } else if (response.isNetworkError()) {
                            AdController.notifyContentError(placement, ErrorCode.NETWORK_ERROR,
                                    "Error while fetching content recommendation, server response code "
                                            + response.getStatusCode());
                        } else {
                            AdController.notifyContentError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                    "Error while fetching content recommendation, server response code "
                                            + response.getStatusCode());
                        }
                    } catch (IOException e) {
                        AdController.notifyContentError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                "Error while fetching content recommendation because of server connection exception");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        // Unlike the ad path, a JSON parse failure here is reported as
                        // INTERNAL_SERVER_ERROR.
                        AdController.notifyContentError(placement, ErrorCode.INTERNAL_SERVER_ERROR,
                                "Error while fetching content recommendation because couldn't parse JSON sent by" +
                                        " the server");
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    }
                }

                // Called when the request itself fails; reported as NETWORK_ERROR with the
                // exception's localized message.
                @Override
                public void onFailure(Exception e) {
                    AdController.notifyContentError(placement, ErrorCode.NETWORK_ERROR,
                            "Error while requesting server. " + e.getLocalizedMessage());
                }
            });
        } else {
            if (isAlreadyLoading) {
                Logger.debug("Content recommendation is still loading");
            } else {
                Logger.debug("Content recommendation is already loaded.");
                notifyContentLoaded(placement);
            }
        }
    }

    public static void notifyContentErrorCode(String placement,
                                              int errorCode,
                                              String message) {
        notifyContentError(placement, ColorTvError.ErrorCode.fromCode(errorCode), message);
    }

    /**
     * Calls the listener on whatever thread reports the error, without the main-thread hop used by
     * notifyContentClosed.
     */
    public static void notifyContentError(final String placement,
                                          final ErrorCode code,
                                          final String message) {
        loadingContentIds.remove(placement);
        if (contentListener != null) {
            contentListener.onError(placement, new ColorTvError(code, message));
        }
    }

    /**
     * Like notifyContentError, clears the loading mark and calls the listener on the current
     * thread.
     */
    public static void notifyContentLoaded(String placement) {
        loadingContentIds.remove(placement);
        if (contentListener != null) {
            contentListener.onLoaded(placement);
        }
    }

    public static void notifyContentClosed(final String placement) {
        if (contentListener != null) {
            instance.threadRunner.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    contentListener.onClosed(placement);
                }
            });
        }
    }

    /**
     * The injected content controller handles the item before the listener receives its video ID
     * and URL.
     */
    public static void onContentChosen(ContentRecommendation.ContentItem item) {
        instance.contentController.handleContentChosen(item);
        if (contentListener != null) {
            contentListener.onContentChosen(item.getVideoId(), item.getVideoUrl());
        }
    }

    public static void reportEvent(String item, String eventName, Long time) {
        instance.adService.reportEvent(item, eventName, time);
    }
}
