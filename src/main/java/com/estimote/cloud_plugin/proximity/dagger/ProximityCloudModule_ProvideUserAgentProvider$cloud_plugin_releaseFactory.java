package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;

import com.estimote.cloud_plugin.common.CloudUserAgentProvider;

import java.nio.charset.CharsetEncoder;

import javax.a.a_2;

/**
 * Supplies CloudUserAgentProvider, built by the module from an ASCII CharsetEncoder. It feeds the
 * user agent header interceptor.
 */
public final class ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory
    implements a_2<CloudUserAgentProvider> {
  private final ProximityCloudModule module;

  private final a_2<CharsetEncoder> asciiEncoderProvider;

  public ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
      ProximityCloudModule module, a_2<CharsetEncoder> asciiEncoderProvider) {
    this.module = module;
    this.asciiEncoderProvider = asciiEncoderProvider;
  }

  @Override
  public CloudUserAgentProvider get() {
    // The encoder comes from its provider on each get() before the module runs. The message passed
    // states that a null return is not allowed.
    return c_2.a_2.a(
        module.provideUserAgentProvider$cloud_plugin_release(asciiEncoderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<CloudUserAgentProvider>
      create$1c525923(ProximityCloudModule module, a_2<CharsetEncoder> asciiEncoderProvider) {
    return new ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
        module, asciiEncoderProvider);
  }
}
