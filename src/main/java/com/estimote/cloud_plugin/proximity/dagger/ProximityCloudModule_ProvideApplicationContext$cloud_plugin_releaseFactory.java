/*
 * Supplies the application Context by calling ProximityCloudModule.provideApplicationContext on
 * each get(), with no caching of its own. The component wraps it in DoubleCheck, so within one
 * component the module is asked once.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory
    implements Provider<Context> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null from the module becomes a NullPointerException with this message, so the shared
    // preferences provider never receives a null Context.
    return Preconditions.checkNotNull(
        module.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<Context> create$5519e6f0(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
