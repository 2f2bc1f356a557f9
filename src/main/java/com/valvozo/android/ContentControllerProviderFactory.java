/*
 * Builds the AdListeners object that AdController holds as contentController, by pulling one value
 * from each of six providers and passing them with the module to
 * SdkModule.createContentController. get delegates to provide, so every call asks all providers
 * again and builds a new AdListeners; a null result is turned into a NullPointerException.
 */
package com.valvozo.android;

import dagger.internal.Factory;
import app.media.HttpClient;
import javax.inject.Provider;
import app.media.ThreadDispatcher;

import com.valvozo.android.storage.SessionStore;
import com.valvozo.android.storage.SettingsStore;

public final class ContentControllerProviderFactory implements Factory<AdListeners> {
  private final SdkModule module;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<ThreadDispatcher> threadRunnerProvider;
  private final Provider<AdServerClient> adServerClientProvider;
  private final Provider<AdService> adServiceProvider;
  private final Provider<HttpClient> httpClientProvider;

  @Override
  public AdListeners get() {
    return provide();
  }

  public ContentControllerProviderFactory(SdkModule module,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<ThreadDispatcher> threadRunnerProvider,
      Provider<AdServerClient> adServerClientProvider,
      Provider<AdService> adServiceProvider,
      Provider<HttpClient> httpClientProvider) { 
    // Asserts take effect only with assertions enabled; the module and every provider are stored
    // as given.
    assert module != null;
    this.module = module;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert threadRunnerProvider != null;
    this.threadRunnerProvider = threadRunnerProvider;
    assert adServerClientProvider != null;
    this.adServerClientProvider = adServerClientProvider;
    assert adServiceProvider != null;
    this.adServiceProvider = adServiceProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;    
  }

  /**
   * Providers are asked in argument order: settings store, session store, thread runner, ad server
   * client, ad service, then HTTP client.
   */
  public AdListeners provide() {  
    AdListeners provided = module.createContentController(
        settingsStoreProvider.get(), sessionStoreProvider.get(), threadRunnerProvider.get(), adServerClientProvider.get(), adServiceProvider.get(), httpClientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static factory equivalent to the constructor with the same arguments.
   */
  public static Factory<AdListeners> createContentControllerProvider(SdkModule module,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<ThreadDispatcher> threadRunnerProvider,
      Provider<AdServerClient> adServerClientProvider,
      Provider<AdService> adServiceProvider,
      Provider<HttpClient> httpClientProvider) {
    return new ContentControllerProviderFactory(module, settingsStoreProvider, sessionStoreProvider, threadRunnerProvider, adServerClientProvider, adServiceProvider, httpClientProvider) ;
  }
}
