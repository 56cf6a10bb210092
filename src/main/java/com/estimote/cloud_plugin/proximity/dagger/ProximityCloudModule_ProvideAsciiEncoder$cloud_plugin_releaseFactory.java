/*
 * Supplies the CharsetEncoder that feeds the user agent provider by calling
 * ProximityCloudModule.provideAsciiEncoder on every get(). The component's DoubleCheck wrapper
 * turns it into a single shared instance.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory
    implements Provider<CharsetEncoder> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CharsetEncoder get() {
    // A null from the module is turned into a NullPointerException here instead of being passed on
    // to the user agent provider.
    return Preconditions.checkNotNull(
        module.provideAsciiEncoder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<CharsetEncoder> create$5519e6f0(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
