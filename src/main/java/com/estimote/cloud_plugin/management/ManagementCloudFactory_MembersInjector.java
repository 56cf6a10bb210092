/*
 * Fills the managementCloud field of a ManagementCloudFactory that already exists, taking the
 * value from a ManagementCloud provider. This is field injection, not construction.
 */
package com.estimote.cloud_plugin.management;

import dagger.MembersInjector;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import javax.inject.Provider;

public final class ManagementCloudFactory_MembersInjector
    implements MembersInjector<ManagementCloudFactory> {
  private final Provider<ManagementCloud> managementCloudProvider;

  public ManagementCloudFactory_MembersInjector(
      Provider<ManagementCloud> managementCloudProvider) {
    this.managementCloudProvider = managementCloudProvider;
  }

  public static MembersInjector<ManagementCloudFactory> create(
      Provider<ManagementCloud> managementCloudProvider) {
    return new ManagementCloudFactory_MembersInjector(managementCloudProvider);
  }

  /**
   * A null instance fails with NullPointerException before the provider is touched. The field is
   * assigned directly and overwritten on every call.
   */
  @Override
  public void injectMembers(ManagementCloudFactory instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.managementCloud = managementCloudProvider.get();
  }

}
