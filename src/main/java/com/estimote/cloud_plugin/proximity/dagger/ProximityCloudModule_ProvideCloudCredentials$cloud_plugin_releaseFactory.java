package com.estimote.cloud_plugin.proximity.dagger;

import android.a.c_2;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import javax.a.a_2;

/**
 * Supplies CloudCredentials from the module. It takes no dependencies, so get() relies on the
 * module's state alone.
 */
public final class ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory
    implements a_2<CloudCredentials> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    // Each get() asks the module again. The accompanying message states that a null result is not
    // allowed.
    return c_2.a_2.a(
        module.provideCloudCredentials$cloud_plugin_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a_2<CloudCredentials> create$5519e6f0(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
