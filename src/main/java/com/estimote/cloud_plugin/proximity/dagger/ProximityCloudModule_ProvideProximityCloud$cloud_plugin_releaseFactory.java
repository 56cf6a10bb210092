/*
 * Yields the ProximityCloud at the top of the chain. Each get() first fetches a
 * ProximityCloudRestApi from its provider, then passes it to
 * ProximityCloudModule.provideProximityCloud. In the component this provider sits under
 * DoubleCheck and feeds the members injector, so the lookup and the module call happen only on the
 * first injection.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory
    implements Provider<ProximityCloud> {
  private final ProximityCloudModule module;

  private final Provider<ProximityCloudRestApi> proximityCloudRestApiProvider;

  public ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    this.module = module;
    this.proximityCloudRestApiProvider = proximityCloudRestApiProvider;
  }

  @Override
  public ProximityCloud get() {
    // A null from the module throws a NullPointerException here, so the injected proximityCloud
    // field is never set to null along this path.
    return Preconditions.checkNotNull(
        module.provideProximityCloud(proximityCloudRestApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<ProximityCloud> create$1c525923(
      ProximityCloudModule module, Provider<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    return new ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(
        module, proximityCloudRestApiProvider);
  }
}
