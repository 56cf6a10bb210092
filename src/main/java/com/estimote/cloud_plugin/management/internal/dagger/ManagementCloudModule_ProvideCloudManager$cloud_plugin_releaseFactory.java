/*
 * Turns a ManagementCloudRestApi into the ManagementCloud that is injected into
 * ManagementCloudFactory, by passing it to ManagementCloudModule.provideCloudManager.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory
    implements Provider<ManagementCloud> {
  private final ManagementCloudModule module;
  private final Provider<ManagementCloudRestApi> restApiManagementProvider;

  public ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory(
      ManagementCloudModule module,
      Provider<ManagementCloudRestApi> restApiManagementProvider) {
    this.module = module;
    this.restApiManagementProvider = restApiManagementProvider;
  }

  /**
   * The rest API is requested first, so the first call can set off construction of everything
   * beneath it: CloudApiFactory, Gson, interceptors, preferences and credentials. A null from the
   * module throws NullPointerException.
   */
  @Override
  public ManagementCloud get() {  
    return Preconditions.checkNotNull(
        module.provideCloudManager(restApiManagementProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores the module and provider. The rest API is not requested until get().
   */
  public static Provider<ManagementCloud> create$3f7dc141(
      ManagementCloudModule module,
      Provider<ManagementCloudRestApi> restApiManagementProvider) {
    return new ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory(
        module, restApiManagementProvider);
  }
}
