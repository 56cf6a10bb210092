/*
 * Produces the CloudUserAgentProvider used by UserAgentHeaderInterceptor, by giving the module a
 * CharsetEncoder taken from the encoder provider.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.CloudUserAgentProvider;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory
    implements Provider<CloudUserAgentProvider> {
  private final ManagementCloudModule module;
  private final Provider<CharsetEncoder> asciiEncoderProvider;

  public ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
      ManagementCloudModule module,
      Provider<CharsetEncoder> asciiEncoderProvider) {
    this.module = module;
    this.asciiEncoderProvider = asciiEncoderProvider;
  }

  /**
   * Draws the encoder on each call and passes it to provideUserAgentProvider. A null result throws
   * NullPointerException. The component caches this provider, so one user agent provider is
   * shared.
   */
  @Override
  public CloudUserAgentProvider get() {  
    return Preconditions.checkNotNull(
        module.provideUserAgentProvider(asciiEncoderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<CloudUserAgentProvider> create$3f7dc141(
      ManagementCloudModule module,
      Provider<CharsetEncoder> asciiEncoderProvider) {
    return new ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
        module, asciiEncoderProvider);
  }
}
