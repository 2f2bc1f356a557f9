/*
 * Fills the eight package-private collaborator fields of an AdController from eight providers in
 * the style of a Dagger MembersInjector. createInstance obtains the instance through ClientFactory
 * and has it injected before any other AdController method reads those fields. Each injectMembers
 * call asks every provider once, so whether fields share objects across calls depends on the
 * providers.
 */
package com.valvozo.android;

import com.valvozo.android.storage.AdStorage;
import com.valvozo.android.storage.ContentStorage;
import com.valvozo.android.storage.SettingsStore;
import com.valvozo.android.storage.UserProfile;

import dagger.MembersInjector;
import javax.inject.Provider;
import app.media.SessionTracker;
import app.media.ThreadDispatcher;

public final class AdControllerMembersInjector implements MembersInjector<AdController> {
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<ThreadDispatcher> threadRunnerProvider;
  private final Provider<AdService> adServiceProvider;
  private final Provider<SessionTracker> sessionTrackerProvider;
  private final Provider<AdStorage> adStorageProvider;
  private final Provider<ContentStorage> contentStorageProvider;
  private final Provider<UserProfile> userProfileProvider;
  private final Provider<AdListeners> contentControllerProvider;

  public AdControllerMembersInjector(Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreadDispatcher> threadRunnerProvider,
      Provider<AdService> adServiceProvider,
      Provider<SessionTracker> sessionTrackerProvider,
      Provider<AdStorage> adStorageProvider,
      Provider<ContentStorage> contentStorageProvider,
      Provider<UserProfile> userProfileProvider,
      Provider<AdListeners> contentControllerProvider) {  
    // These asserts check only when assertions are enabled; otherwise a null provider is accepted
    // here and fails later at injection.
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert threadRunnerProvider != null;
    this.threadRunnerProvider = threadRunnerProvider;
    assert adServiceProvider != null;
    this.adServiceProvider = adServiceProvider;
    assert sessionTrackerProvider != null;
    this.sessionTrackerProvider = sessionTrackerProvider;
    assert adStorageProvider != null;
    this.adStorageProvider = adStorageProvider;
    assert contentStorageProvider != null;
    this.contentStorageProvider = contentStorageProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;    
    assert contentControllerProvider != null;
    this.contentControllerProvider = contentControllerProvider;
  }

  @Override
  public void injectMembers(AdController instance) {
    // A null target is rejected explicitly before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order, one get() per provider; contentController receives
    // the AdListeners provider's value.
    instance.settingsStore = settingsStoreProvider.get();
    instance.threadRunner = threadRunnerProvider.get();
    instance.adService = adServiceProvider.get();
    instance.sessionTracker = sessionTrackerProvider.get();
    instance.adStorage = adStorageProvider.get();
    instance.contentStorage = contentStorageProvider.get();
    instance.userProfile = userProfileProvider.get();
    instance.contentController = contentControllerProvider.get();
  }

  /**
   * Static factory equivalent to calling the constructor with the same providers.
   */
  public static MembersInjector<AdController> create(
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreadDispatcher> threadRunnerProvider,
      Provider<AdService> adServiceProvider,
      Provider<SessionTracker> sessionTrackerProvider,
      Provider<AdStorage> adStorageProvider,
      Provider<ContentStorage> contentStorageProvider,
      Provider<UserProfile> userProfileProvider,
	  Provider<AdListeners> contentControllerProvider) {    
    return new AdControllerMembersInjector(settingsStoreProvider, threadRunnerProvider, adServiceProvider, sessionTrackerProvider, adStorageProvider, contentStorageProvider, userProfileProvider, contentControllerProvider);
  }
}
