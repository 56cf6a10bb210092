/*
 * Produces the Gson instance by asking its provider for a GsonFactory and passing it to
 * ProximityCloudModule.provideGson. It caches nothing itself. The component wraps it in
 * DoubleCheck and gives the resulting Gson to the CloudApiFactory provider.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory
    implements Provider<Gson> {
  private final ProximityCloudModule module;

  private final Provider<GsonFactory> gsonFactoryProvider;

  public ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  @Override
  public Gson get() {
    // A fresh GsonFactory is requested on each call. A null Gson from the module is rejected with
    // a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideGson(gsonFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<Gson> create$1c525923(
      ProximityCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    return new ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(
        module, gsonFactoryProvider);
  }
}
