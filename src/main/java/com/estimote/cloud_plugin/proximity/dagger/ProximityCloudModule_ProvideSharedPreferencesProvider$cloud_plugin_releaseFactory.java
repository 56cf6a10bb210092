package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;
import android.content.Context;

import com.estimote.cloud_plugin.common.SharedPreferencesProvider;

import javax.a.a_2;

/**
 * Supplies SharedPreferencesProvider, built by the module from a Context. The authorization header
 * interceptor consumes it.
 */
public final class ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory
    implements a_2<SharedPreferencesProvider> {
  private final ProximityCloudModule module;

  private final a_2<Context> contextProvider;

  public ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
      ProximityCloudModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesProvider get() {
    // A Context is fetched from its provider on every get(), and only then is the module called. A
    // null result is declared not allowed by the message.
    return c_2.a_2.a(
        module.provideSharedPreferencesProvider$cloud_plugin_release(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<SharedPreferencesProvider>
      create$1c525923(ProximityCloudModule module, a_2<Context> contextProvider) {
    return new ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
        module, contextProvider);
  }
}
