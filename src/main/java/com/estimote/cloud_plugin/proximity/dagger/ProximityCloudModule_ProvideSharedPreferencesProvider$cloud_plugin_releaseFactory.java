/*
 * Creates the SharedPreferencesProvider by passing the Context from its provider to
 * ProximityCloudModule.provideSharedPreferencesProvider. It holds no result between calls. The
 * component caches it through DoubleCheck and hands it, along with the credentials, to the
 * authorization header interceptor.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import com.estimote.cloud_plugin.common.SharedPreferencesProvider;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory
    implements Provider<SharedPreferencesProvider> {
  private final ProximityCloudModule module;

  private final Provider<Context> contextProvider;

  public ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesProvider get() {
    // The Context is fetched first, so a null rejected by the context provider stops this call
    // before the module is reached. A null result here throws with this message.
    return Preconditions.checkNotNull(
        module.provideSharedPreferencesProvider(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<SharedPreferencesProvider>
      create$1c525923(ProximityCloudModule module, Provider<Context> contextProvider) {
    return new ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
        module, contextProvider);
  }
}
