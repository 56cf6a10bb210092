package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;

import javax.a.a_2;

/**
 * Supplies Gson, built by the module from a GsonFactory. That Gson instance is the serializer
 * handed to CloudApiFactory.
 */
public final class ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory
    implements a_2<Gson> {
  private final ProximityCloudModule module;

  private final a_2<GsonFactory> gsonFactoryProvider;

  public ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(
      ProximityCloudModule module, a_2<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  @Override
  public Gson get() {
    // The GsonFactory provider is queried on every get(). The message states that the module must
    // not return null.
    return c_2.a_2.a(
        module.provideGson$cloud_plugin_release(gsonFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<Gson> create$1c525923(
      ProximityCloudModule module, a_2<GsonFactory> gsonFactoryProvider) {
    return new ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(
        module, gsonFactoryProvider);
  }
}
