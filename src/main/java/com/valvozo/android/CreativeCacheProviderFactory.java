package com.valvozo.android;

import dagger.internal.Factory;

/**
 * Supplies AdServerClient from SdkModule.createCreativeCache.
 */
public final class CreativeCacheProviderFactory implements Factory {

  private final SdkModule module;

  @Override
  public Object get() {
    return provide();
  }

  public CreativeCacheProviderFactory(SdkModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Each call builds a new client, and a null result is turned into a NullPointerException.
   */
  public AdServerClient provide() {
    AdServerClient provided = module.createCreativeCache();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AdServerClient> createCreativeCacheProvider(SdkModule module) {    
    return new CreativeCacheProviderFactory(module);
  }
}
