package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import javax.a.a_2;

/**
 * Supplies the ProximityCloud that is injected into EstimoteProximityCloudFactory. It is built by
 * the module from the REST API.
 */
public final class ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory
    implements a_2<ProximityCloud> {
  private final ProximityCloudModule module;

  private final a_2<ProximityCloudRestApi> proximityCloudRestApiProvider;

  public ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(
      ProximityCloudModule module, a_2<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    this.module = module;
    this.proximityCloudRestApiProvider = proximityCloudRestApiProvider;
  }

  @Override
  public ProximityCloud get() {
    // Resolving this walks the whole chain: ProximityCloudRestApi, then CloudApiFactory, then Gson
    // and the header interceptors. Each step goes through its own provider.
    return c_2.a_2.a(
        module.provideProximityCloud$cloud_plugin_release(proximityCloudRestApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<ProximityCloud> create$1c525923(
      ProximityCloudModule module, a_2<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    return new ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(
        module, proximityCloudRestApiProvider);
  }
}
