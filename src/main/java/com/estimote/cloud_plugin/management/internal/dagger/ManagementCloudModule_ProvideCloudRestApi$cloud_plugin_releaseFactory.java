/*
 * Turns a CloudApiFactory into a ManagementCloudRestApi through
 * ManagementCloudModule.provideCloudRestApi.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory
    implements Provider<ManagementCloudRestApi> {
  private final ManagementCloudModule module;
  private final Provider<CloudApiFactory> cloudApiFactoryProvider;

  public ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
      ManagementCloudModule module,
      Provider<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  /**
   * Each call draws a CloudApiFactory and asks the module for a rest API. A null result throws
   * NullPointerException. Because the component caches this provider, the factory is drawn only
   * once there.
   */
  @Override
  public ManagementCloudRestApi get() {  
    return Preconditions.checkNotNull(
        module.provideCloudRestApi(cloudApiFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<ManagementCloudRestApi> create$3f7dc141(
      ManagementCloudModule module,
      Provider<CloudApiFactory> cloudApiFactoryProvider) {
    return new ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
        module, cloudApiFactoryProvider);
  }
}
