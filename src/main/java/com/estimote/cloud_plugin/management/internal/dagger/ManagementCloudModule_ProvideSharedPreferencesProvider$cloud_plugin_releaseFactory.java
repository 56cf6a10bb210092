/*
 * Produces the SharedPreferencesProvider that the authorization interceptor reads, by passing a
 * Context to ManagementCloudModule.provideSharedPreferencesProvider.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import com.estimote.cloud_plugin.common.SharedPreferencesProvider;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory
    implements Provider<SharedPreferencesProvider> {
  private final ManagementCloudModule module;
  private final Provider<Context> contextProvider;

  public ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
      ManagementCloudModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The context comes from the provider first, and a null result throws NullPointerException. In
   * the component, both this provider and the context provider are cached, so each runs at most
   * once.
   */
  @Override
  public SharedPreferencesProvider get() {  
    return Preconditions.checkNotNull(
        module.provideSharedPreferencesProvider(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<SharedPreferencesProvider> create$3f7dc141(
      ManagementCloudModule module,
      Provider<Context> contextProvider) {
    return new ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
        module, contextProvider);
  }
}
