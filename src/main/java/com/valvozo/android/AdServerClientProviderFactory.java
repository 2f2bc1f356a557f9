/*
 * Provides the AdServerClient built by SdkModule; since createAdServerClient constructs a new
 * client on each call, each get() yields a new instance.
 */
package com.valvozo.android;

import dagger.internal.Factory;

/**
 * Supplies AdServerClient from SdkModule.createAdServerClient.
 */
public final class AdServerClientProviderFactory implements Factory<AdServerClient> {

  private final SdkModule module;

  @Override
  public AdServerClient get() {
    return provide();
  }

  public AdServerClientProviderFactory(SdkModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * A null result from the module becomes a NullPointerException instead of reaching the caller.
   */
  public AdServerClient provide() {
    AdServerClient provided = module.createAdServerClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AdServerClient> createAdServerClientProvider(SdkModule module) {    
    return new AdServerClientProviderFactory(module);
  }
}
