/*
 * Wraps each server call in a Call and hands it to one of three runners. send is for posts whose
 * failures are only logged. request passes the response or exception to an HttpCallback.
 * Hand-written runnables do the media download and paging. Ids are read from the settings when the
 * call runs on the network thread, except in flush and onSessionEnded, which capture the session
 * id when called. onSessionStarted stores the session id the server names, which requestAd,
 * requestContentRecommendation and session updates then send.
 */
package com.valvozo.android;

import android.text.TextUtils;

import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.SettingsStore;
import com.valvozo.android.storage.UserProfile;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.AdCallback;
import app.media.AdResponse;
import app.media.FileDownloader;
import app.media.HttpCallback;
import app.media.HttpClient;
import app.media.HttpResponse;
import app.media.Logger;
import app.media.RequestCallback;
import app.media.ThreadDispatcher;
import app.media.UnitsResponse;

/**
 * The SDK's calls to the ad server. Each runs on the NETWORK thread and reads the app id, device
 * id and session id from the settings; the callbacks of requests run there too, except the page
 * requests, which answer on the main thread.
 */
public class AdService {
    private final ThreadDispatcher dispatcher;
    private final AdServerClient client;
    private final SettingsStore settings;
    private final CrashStorage crashStorage;
    private final UserProfile userProfile;
    private final HttpClient httpClient;

    public AdService(ThreadDispatcher dispatcher, AdServerClient client, SettingsStore settings,
                     CrashStorage crashStorage, UserProfile userProfile, HttpClient httpClient) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.settings = settings;
        this.crashStorage = crashStorage;
        this.userProfile = userProfile;
        this.httpClient = httpClient;
    }

    /**
     * Read on each call, so a value changed in the settings after construction reaches the next
     * request.
     */
    private String appId() {
        return settings.getString(SettingsStore.SettingKey.APP_ID);
    }

    private String deviceId() {
        return settings.getString(SettingsStore.SettingKey.ADVERTISING_ID);
    }

    private String sessionId() {
        return settings.getString(SettingsStore.SettingKey.SESSION_ID);
    }

    /**
     * One server request; the runners differ only in what they do with its response or exception.
     */
    private interface Call {
        HttpResponse run() throws IOException, JSONException;
    }

    // Runs the call on the NETWORK thread; a failure is only logged.
    private void send(final String what, final Call call) {
        dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = call.run();
                    // A null response means nothing was sent, as sendCrashReports returns when it
                    // has no reports, so nothing is logged.
                    if (response != null && !response.isSuccessful()) {
                        Logger.warn(what + " failed with status " + response.getStatusCode());
                    }
                } catch (IOException | JSONException e) {
                    Logger.warn(what + " failed: " + e);
                }
            }
        });
    }

    /**
     * Unlike send, a response with a failing status still goes to onResponse. Only an IOException
     * or JSONException reaches onFailure, and either callback runs on the NETWORK thread.
     */
    private void request(final Call call, final HttpCallback callback) {
        dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = call.run();
                } catch (IOException | JSONException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(response);
            }
        });
    }

    public void requestAd(final String placement, final String type, HttpCallback callback) {
        request(new Call() {
            @Override
            public HttpResponse run() throws IOException {
                return client.requestAd(appId(), placement, deviceId(), type, sessionId());
            }
        }, callback);
    }

    public void requestContentRecommendation(final String placement, final String videoId, HttpCallback callback) {
        request(new Call() {
            @Override
            public HttpResponse run() throws IOException {
                return client.requestRecommendations(appId(), placement, videoId, sessionId());
            }
        }, callback);
    }

    /**
     * Downloads the main item's media into the app's files, so that it plays without waiting.
     */
    public void loadPrerequisites(final AdResponse ad, final AdCallback callback) {
        dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                AdResponse.AdUnit main = ad.getMainItem();
                String url = main.getMediaUrl();
                if (TextUtils.isEmpty(url)) {
                    // A null or empty media URL is reported as INTERNAL_SERVER_ERROR and nothing
                    // is downloaded.
                    callback.onError(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Video ad has no media");
                    return;
                }
                try {
                    // The name comes from the URL's hash in hex, so the same URL always maps to
                    // the same name; a hash of 255 gives colorTvMediaff, and -1 gives
                    // colorTvMediaffffffff.
                    File file = FileDownloader.downloadFile(ServiceLocator.ClientFactory.getInstance().getContext(), url,
                            "colorTvMedia" + Integer.toHexString(url.hashCode()));
                    // The path goes onto the main unit, whose getMediaFile VideoFragment prefers
                    // over the URL.
                    main.setMediaFile(file.getAbsolutePath());
                } catch (IOException e) {
                    callback.onError(ColorTvError.ErrorCode.NETWORK_ERROR, "Couldn't load the ad's media: " + e.getMessage());
                    return;
                }
                // onSuccess, like onError, runs on the NETWORK thread.
                callback.onSuccess(ad);
            }
        });
    }

    public void registerDevice() {
        send("Install", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                JSONObject body = new JSONObject();
                // The body carries the app version and the limit-ad-tracking flag.
                body.put("appVersion", settings.getString(SettingsStore.SettingKey.APP_VERSION));
                body.put("limitAdTracking", settings.getBoolean(SettingsStore.BooleanSettingKey.IS_LIMIT_AD_TRACKING_ENABLED));
                return client.postInstall(appId(), deviceId(), body.toString());
            }
        });
    }

    // Sent with the install, and only when the app has given a referrer.
    public void sendReferrer() {
        // The referrer is read on the caller's thread, while the ids are read later, when the post
        // runs.
        final String referrer = settings.getString(SettingsStore.SettingKey.REFERRER);
        // Both the referrer and the app id must be non-empty, or nothing is queued.
        if (TextUtils.isEmpty(referrer) || TextUtils.isEmpty(appId())) {
            return;
        }
        send("Referrer", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                return client.postInstall(appId(), deviceId(), new JSONObject().put("referrer", referrer).toString());
            }
        });
    }

    public void reportEvent(final String placement, final String key, final Long value) {
        send("Tracking event", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                JSONObject body = new JSONObject();
                body.put("placement", placement);
                body.put("key", key);
                // A null value goes out as JSON null, because putting a Java null into a
                // JSONObject removes the key instead.
                body.put("value", value == null ? JSONObject.NULL : value);
                body.put("deviceid", deviceId());
                return client.postTrackingEvent(appId(), body);
            }
        });
    }

    /**
     * Sends the stored crash reports; they are deleted once the server has taken them.
     */
    public void sendCrashReports() {
        send("Crash reports", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                JSONArray crashes = crashStorage.loadCrashes();
                // No stored reports means no request; the null return keeps send from logging
                // anything.
                if (crashes.length() == 0) {
                    return null;
                }
                JSONObject body = new JSONObject();
                body.put("deviceid", deviceId());
                body.put("crashes", crashes);
                HttpResponse response = client.postError(appId(), body);
                if (response.isSuccessful()) {
                    // Cleared only after a successful response, so reports from a failed send stay
                    // stored and go out on the next call.
                    crashStorage.writeCrashes(new JSONArray());
                }
                return response;
            }
        });
    }

    /**
     * With a null sessionId, as in onSessionStarted, org.json drops the key, so the body has no
     * sessionId at all.
     */
    private JSONObject sessionBody(String sessionId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("deviceid", deviceId());
        body.put("userId", settings.getString(SettingsStore.SettingKey.USER_ID));
        body.put("sessionId", sessionId);
        return body;
    }

    // The server's reply may name the session; later requests then carry its id.
    public void onSessionStarted() {
        send("Session start", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                HttpResponse response = client.postSession(appId(), HttpClient.Method.POST, sessionBody(null));
                if (response.isSuccessful()) {
                    // optString with a null fallback gives null when the key is missing; the
                    // stored id changes only for a non-empty value.
                    String id = response.getJson().optString("sessionId", null);
                    if (!TextUtils.isEmpty(id)) {
                        settings.putString(SettingsStore.SettingKey.SESSION_ID, id);
                    }
                }
                return response;
            }
        });
    }

    public void flush() {
        // Captured on the caller's thread, like onSessionEnded, rather than when the post runs.
        final String sessionId = sessionId();
        send("Session update", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                return client.postSession(appId(), HttpClient.Method.PUT, sessionBody(sessionId));
            }
        });
    }

    // The session id is read now, because the caller clears it right after.
    public void onSessionEnded() {
        final String sessionId = sessionId();
        send("Session end", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                // The same body as flush, plus ended set to true.
                return client.postSession(appId(), HttpClient.Method.PUT, sessionBody(sessionId).put("ended", true));
            }
        });
    }

    // Sends the contact the user left in a subscription form for the unit.
    public void subscribe(final AdResponse.AdUnit unit, final String contact) {
        send("Subscription", new Call() {
            @Override
            public HttpResponse run() throws IOException, JSONException {
                JSONObject body = new JSONObject();
                body.put("deviceid", deviceId());
                // A null unit gives a null title, which org.json leaves out of the body.
                body.put("title", unit == null ? null : unit.getTitle());
                body.put("contact", contact);
                return client.postAdInfo(appId(), body);
            }
        });
    }

    // Queues the ad's reward for the currency poll.
    public void queueCurrencyPoll(AdResponse ad) {
        // An empty currency URL queues nothing; PollQueue keeps a set, so the same URL queued
        // twice is stored once.
        if (!TextUtils.isEmpty(ad.getCurrencyUrl())) {
            ServiceLocator.ClientFactory.getInstance().pollQueue().add(ad.getCurrencyUrl());
        }
    }

    public void trackClick(final UnitsResponse.Unit unit) {
        // A unit without a click URL sends nothing; otherwise the request goes to the unit's own
        // URL with the device id.
        if (!TextUtils.isEmpty(unit.getClickUrl())) {
            send("Click", new Call() {
                @Override
                public HttpResponse run() throws IOException {
                    return client.getWithDeviceId(unit.getClickUrl(), deviceId());
                }
            });
        }
    }

    public void reportImpression(final UnitsResponse.Unit unit) {
        // Same rule as trackClick, using the impression URL.
        if (!TextUtils.isEmpty(unit.getImpressionUrl())) {
            send("Impression", new Call() {
                @Override
                public HttpResponse run() throws IOException {
                    return client.getWithDeviceId(unit.getImpressionUrl(), deviceId());
                }
            });
        }
    }

    /**
     * The page token is the next page's URL.
     */
    public void fetchMoreItems(final String pageToken, final RequestCallback callback) {
        // Unlike request, the callback runs on MAIN. A response goes to onSuccess or onFailure by
        // isSuccessful, and an IOException goes to onError.
        dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = client.getWithDeviceId(pageToken, deviceId());
                    dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                callback.onSuccess(response);
                            } else {
                                callback.onFailure(response);
                            }
                        }
                    });
                } catch (final IOException e) {
                    dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
