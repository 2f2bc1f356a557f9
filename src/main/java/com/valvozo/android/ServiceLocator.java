/*
 * Builds and hands out the SDK's shared objects from one static instance. init creates it from the
 * application context and calls build. build makes each object through SdkModule in dependency
 * order, so the settings, dispatcher and HTTP client exist before the server client and AdService
 * that use them. inject and the AdListeners factory get those same objects wrapped by of. start
 * adds the crash reporter later, and getInstance returns null until init has run.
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
import javax.inject.Provider;
import app.media.SessionTracker;
import app.media.ThreadDispatcher;

/**
 * Holds the SDK's shared objects.
 */
public class ServiceLocator {

    /**
     * The SDK's one container: init builds every shared object once, through SdkModule and the
     * provider factories, and the getters hand out those same objects.
     */
    public static class ClientFactory {
        /**
         * Null until init; once set it is never replaced.
         */
        private static ClientFactory instance;

        private final Context context;
        private final SdkModule module;
        private SettingsStore settingsStore;
        private ThreadDispatcher threadDispatcher;
        private HttpClient httpClient;
        private AdServerClient adServerClient;
        private CrashStorage crashStorage;
        private UserProfile userProfile;
        private SessionStore sessionStore;
        private AdService adService;
        private SessionTracker sessionTracker;
        private AdStorage adStorage;
        private ContentStorage contentStorage;
        private PollQueue pollQueue;
        private AdListeners contentController;
        private CrashReporter crashReporter;

        private ClientFactory(Context context) {
            // Keeps the application context rather than the caller's, so the container does not
            // hold on to an activity.
            this.context = context.getApplicationContext();
            module = new SdkModule(this.context);
        }

        /**
         * Only the first call builds; the instance is set first, because AdServerClient takes
         * its HTTP client from it while it is built.
         */
        public static synchronized void init(Context context) {
            if (instance == null) {
                instance = new ClientFactory(context);
                instance.build();
            }
        }

        public static ClientFactory getInstance() {
            return instance;
        }

        /**
         * Wraps an object already built as a Provider whose get returns that same object each
         * time. The generated factory and injector therefore share the container's objects instead
         * of making new ones.
         */
        private static <T> Provider<T> of(final T value) {
            return new Provider<T>() {
                @Override
                public T get() {
                    return value;
                }
            };
        }

        private void build() {
            settingsStore = module.createSettingsStore();
            threadDispatcher = module.createThreadRunner();
            httpClient = module.createHttpClient();
            // Goes through the provider factory, whose provide throws NullPointerException if the
            // module returns null.
            adServerClient = AdServerClientProviderFactory.createAdServerClientProvider(module).get();
            crashStorage = module.createCrashStorage();
            userProfile = module.createUserProfile();
            sessionStore = module.createSessionStore();
            // Needs the settings, crash storage, server client and dispatcher built above, so
            // these lines cannot move ahead of them.
            adService = module.createAdService(settingsStore, crashStorage, adServerClient, threadDispatcher,
                    userProfile, httpClient);
            // Takes the AdService just built, so it must come after it.
            sessionTracker = module.createSessionTracker(settingsStore, sessionStore, adService);
            adStorage = module.createAdStorage();
            contentStorage = module.createContentStorage();
            pollQueue = module.createPollQueue();
            // Built last from the objects above; the result is what getNavigator returns and what
            // inject gives each controller.
            contentController = ContentControllerProviderFactory.createContentControllerProvider(module,
                    of(settingsStore), of(sessionStore), of(threadDispatcher), of(adServerClient),
                    of(adService), of(httpClient)).get();
        }

        /**
         * Must follow init. It fills the controller's members with the objects build made, not new
         * ones.
         */
        public void inject(AdController controller) {
            AdControllerMembersInjector.create(of(settingsStore), of(threadDispatcher), of(adService),
                    of(sessionTracker), of(adStorage), of(contentStorage), of(userProfile),
                    of(contentController)).injectMembers(controller);
        }

        // Installs the crash reporter, once.
        public void start() {
            // Repeated calls keep the first reporter, which gets the crash storage, AdService and
            // dispatcher from build.
            if (crashReporter == null) {
                crashReporter = module.createCrashReporter(crashStorage, adService, threadDispatcher);
            }
        }

        public Context getContext() {
            return context;
        }

        public PollQueue pollQueue() {
            return pollQueue;
        }

        public HttpClient getHttpClient() {
            return httpClient;
        }

        /**
         * The same client as getHttpClient; no separate downloader is built.
         */
        public HttpClient getImageDownloader() {
            return httpClient;
        }

        public ThreadDispatcher getThreadDispatcher() {
            return threadDispatcher;
        }

        public AdStorage getAdStorage() {
            return adStorage;
        }

        public ContentStorage getContentStorage() {
            return contentStorage;
        }

        public SessionTracker getSessionTracker() {
            return sessionTracker;
        }

        public SessionStore getSessionCache() {
            return sessionStore;
        }

        /**
         * getTracker and getApiClient return the same AdService.
         */
        public AdService getTracker() {
            return adService;
        }

        public AdService getApiClient() {
            return adService;
        }

        public AdListeners getNavigator() {
            return contentController;
        }
    }
}
