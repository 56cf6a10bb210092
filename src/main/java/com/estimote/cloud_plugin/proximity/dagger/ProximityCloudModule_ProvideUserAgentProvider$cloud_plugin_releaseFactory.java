/*
 * Builds the CloudUserAgentProvider by handing the CharsetEncoder from its provider to
 * ProximityCloudModule.provideUserAgentProvider. It stores only the module and the encoder
 * provider. Caching comes from the DoubleCheck wrapper in the component, whose result the user
 * agent header interceptor then draws on.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.CloudUserAgentProvider;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory
    implements Provider<CloudUserAgentProvider> {
  private final ProximityCloudModule module;

  private final Provider<CharsetEncoder> asciiEncoderProvider;

  public ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    this.module = module;
    this.asciiEncoderProvider = asciiEncoderProvider;
  }

  @Override
  public CloudUserAgentProvider get() {
    // The encoder is obtained before the module call on every get(). A null CloudUserAgentProvider
    // is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideUserAgentProvider(asciiEncoderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<CloudUserAgentProvider>
      create$1c525923(ProximityCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    return new ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
        module, asciiEncoderProvider);
  }
}
