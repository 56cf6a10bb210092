package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;

import java.nio.charset.CharsetEncoder;

import javax.a.a_2;

/**
 * Supplies the CharsetEncoder that feeds the user agent provider.
 */
public final class ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory
    implements a_2<CharsetEncoder> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CharsetEncoder get() {
    // CharsetEncoder instances hold encoding state and are not meant for several threads at once.
    // How often this runs depends on the wrapping provider.
    return c_2.a_2.a(
        module.provideAsciiEncoder$cloud_plugin_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<CharsetEncoder> create$5519e6f0(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
