/*
 * Produces Gson by handing a GsonFactory to ManagementCloudModule.provideGson.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory
    implements Provider<Gson> {
  private final ManagementCloudModule module;
  private final Provider<GsonFactory> gsonFactoryProvider;

  public ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory(
      ManagementCloudModule module,
      Provider<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  /**
   * Draws a new GsonFactory from its provider on each call, then lets the module build the Gson. A
   * null result throws NullPointerException.
   */
  @Override
  public Gson get() {  
    return Preconditions.checkNotNull(
        module.provideGson(gsonFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<Gson> create$3f7dc141(
      ManagementCloudModule module,
      Provider<GsonFactory> gsonFactoryProvider) {
    return new ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory(
        module, gsonFactoryProvider);
  }
}
