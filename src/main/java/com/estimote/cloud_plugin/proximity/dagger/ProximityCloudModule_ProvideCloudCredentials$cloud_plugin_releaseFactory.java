/*
 * Supplies CloudCredentials from ProximityCloudModule.provideCloudCredentials for use by the
 * authorization header interceptor. It keeps only the module and calls it afresh on each get();
 * caching comes from the DoubleCheck wrapper in the component.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory
    implements Provider<CloudCredentials> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    // A null result throws a NullPointerException with this message, so the interceptor is never
    // handed missing credentials.
    return Preconditions.checkNotNull(
        module.provideCloudCredentials(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<CloudCredentials> create$5519e6f0(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
