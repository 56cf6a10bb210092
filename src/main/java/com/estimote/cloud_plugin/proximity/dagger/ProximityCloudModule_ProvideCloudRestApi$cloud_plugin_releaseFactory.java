package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;

import javax.a.a_2;

/**
 * Supplies ProximityCloudRestApi, built by the module from a CloudApiFactory.
 */
public final class ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory
    implements a_2<ProximityCloudRestApi> {
  private final ProximityCloudModule module;

  private final a_2<CloudApiFactory> cloudApiFactoryProvider;

  public ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
      ProximityCloudModule module, a_2<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  @Override
  public ProximityCloudRestApi get() {
    // The CloudApiFactory is obtained from its provider on each get() before the module is called.
    // A failure there stops the API from being built.
    return c_2.a_2.a(
        module.provideCloudRestApi$cloud_plugin_release(cloudApiFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<ProximityCloudRestApi> create$1c525923(
      ProximityCloudModule module, a_2<CloudApiFactory> cloudApiFactoryProvider) {
    return new ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
        module, cloudApiFactoryProvider);
  }
}
