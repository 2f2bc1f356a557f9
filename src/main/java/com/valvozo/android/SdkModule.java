/*
 * Builds each SDK collaborator from the application context, and for services from collaborators
 * passed in, for the provider factories to call. Each method constructs a new object on every
 * call; nothing here caches instances, so sharing depends on the callers. Services that need
 * others, such as AdService, SessionTracker, CrashReporter and AdListeners, receive them as
 * already built arguments.
 */
package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.storage.AdStorage;
import com.valvozo.android.storage.ContentStorage;
import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.PollQueue;
import com.valvozo.android.storage.SessionStore;
import com.valvozo.android.storage.SettingsStore;
import com.valvozo.android.storage.UserProfile;

import app.media.CrashReporter;
import app.media.HttpClient;
import app.media.SessionTracker;
import app.media.ThreadDispatcher;

public class SdkModule {

    private final Context appContext;

    public SdkModule(Context appContext) {
        // Keeps only the application context, whatever context is passed in.
        this.appContext = appContext.getApplicationContext();
    }

    SettingsStore createSettingsStore() {
        return new SettingsStore(appContext);
    }

    UserProfile createUserProfile() {
        return new UserProfile(appContext);
    }

    CrashStorage createCrashStorage() {
        return new CrashStorage(appContext);
    }

    SessionStore createSessionStore() {
        return new SessionStore(appContext);
    }

    AdServerClient createAdServerClient() {
        return new AdServerClient();
    }

    ThreadDispatcher createThreadRunner() {
        // The thread dispatcher comes from its own static factory instead of a constructor.
        return ThreadDispatcher.create(appContext);
    }

    /**
     * The arguments are reordered for the constructor: dispatcher, server client, settings, crash
     * storage, user profile, then HTTP client.
     */
    AdService createAdService(SettingsStore settingsStore,
                                      CrashStorage crashStorage,
                                      AdServerClient adServerClient,
                                      ThreadDispatcher threadDispatcher,
                                      UserProfile userProfile,
                                      HttpClient httpClient) {
        return new AdService(threadDispatcher, adServerClient, settingsStore, crashStorage, userProfile, httpClient);
    }

    /**
     * SessionTracker receives the same AdService type AdController uses to send events, here as an
     * argument.
     */
    SessionTracker createSessionTracker(SettingsStore settingsStore,
                                                   SessionStore sessionStore,
                                                   AdService adService) {
        return new SessionTracker(settingsStore, sessionStore, adService);
    }

    AdStorage createAdStorage() {
        return new AdStorage(appContext);
    }

    ContentStorage createContentStorage() {
        return new ContentStorage(appContext);
    }

    CrashReporter createCrashReporter(
                                          CrashStorage crashStorage,
                                          AdService adService,
                                          ThreadDispatcher threadDispatcher) {
        return new CrashReporter(crashStorage, adService, threadDispatcher);
    }

    PollQueue createPollQueue() {
        return new PollQueue(appContext);
    }

    HttpClient createHttpClient() {
        return new HttpClient();
    }

    /**
     * Builds AdListeners from the application context plus the six collaborators, passed on in the
     * same order they arrive.
     */
    AdListeners createContentController(
                                                SettingsStore settingsStore,
                                                SessionStore sessionStore,
                                                ThreadDispatcher threadDispatcher,
                                                AdServerClient adServerClient,
                                                AdService adService,
                                                HttpClient httpClient) {
        return new AdListeners(appContext, settingsStore, sessionStore, threadDispatcher, adServerClient, adService, httpClient);
    }
}
