package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;
import android.content.Context;

import javax.a.a_2;

/**
 * Supplies the Context from ProximityCloudModule.provideApplicationContext$cloud_plugin_release.
 */
public final class ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory
    implements a_2<Context> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // The module is called on every get(). The message passed with the result states that a null
    // return is not allowed.
    return c_2.a_2.a(
        module.provideApplicationContext$cloud_plugin_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<Context> create$5519e6f0(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
