/*
 * Adapts ManagementCloudModule.provideAsciiEncoder into a Provider<CharsetEncoder>, with no other
 * inputs.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory
    implements Provider<CharsetEncoder> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(
      ManagementCloudModule module) {
    this.module = module;
  }

  /**
   * A null from the module throws NullPointerException. Because the component caches the result,
   * the user agent provider it feeds always sees the same encoder instance.
   */
  @Override
  public CharsetEncoder get() {  
    return Preconditions.checkNotNull(
        module.provideAsciiEncoder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<CharsetEncoder> create$69e2376e(ManagementCloudModule module) {
    return new ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
