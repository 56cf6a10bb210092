/*
 * Builds the ProximityCloudRestApi by first obtaining a CloudApiFactory from its provider and then
 * passing it to ProximityCloudModule.provideCloudRestApi. Nothing is cached here, so repeated
 * get() calls repeat both steps unless the provider is wrapped, as the component does with
 * DoubleCheck.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory
    implements Provider<ProximityCloudRestApi> {
  private final ProximityCloudModule module;

  private final Provider<CloudApiFactory> cloudApiFactoryProvider;

  public ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  @Override
  public ProximityCloudRestApi get() {
    // The CloudApiFactory is fetched before the module call, so a failure while building it
    // surfaces from this get(). A null REST API is rejected with a NullPointerException carrying
    // this message.
    return Preconditions.checkNotNull(
        module.provideCloudRestApi(cloudApiFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<ProximityCloudRestApi> create$1c525923(
      ProximityCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    return new ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
        module, cloudApiFactoryProvider);
  }
}
