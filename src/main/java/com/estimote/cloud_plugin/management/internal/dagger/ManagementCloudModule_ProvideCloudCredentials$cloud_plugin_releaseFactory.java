/*
 * Adapts ManagementCloudModule.provideCloudCredentials into a Provider<CloudCredentials> that
 * takes no other inputs.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory
    implements Provider<CloudCredentials> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(
      ManagementCloudModule module) {
    this.module = module;
  }

  /**
   * Calls the module on each get(). A null result throws NullPointerException, so the
   * authorization interceptor never receives null credentials from here.
   */
  @Override
  public CloudCredentials get() {  
    return Preconditions.checkNotNull(
        module.provideCloudCredentials(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<CloudCredentials> create$69e2376e(ManagementCloudModule module) {
    return new ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
