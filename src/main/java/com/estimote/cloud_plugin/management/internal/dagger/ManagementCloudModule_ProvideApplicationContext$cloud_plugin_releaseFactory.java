/*
 * Adapts ManagementCloudModule.provideApplicationContext into a Provider<Context> and calls the
 * module again on each get().
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory
    implements Provider<Context> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(
      ManagementCloudModule module) {
    this.module = module;
  }

  /**
   * If the module returns null, this throws NullPointerException with the message shown instead of
   * passing null on. The component caches the result, so this runs once there.
   */
  @Override
  public Context get() {  
    return Preconditions.checkNotNull(
        module.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Provider<Context> create$69e2376e(ManagementCloudModule module) {
    return new ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
