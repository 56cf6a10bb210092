/*
 * A stateless Provider of GsonFactory. create$7c8e5ac9 hands out one shared instance of this
 * class, but each get() builds a fresh GsonFactory.
 */
package com.estimote.cloud_plugin.common;

import javax.inject.Provider;

public final class GsonFactory_Factory implements Provider<GsonFactory> {
  private static final GsonFactory_Factory INSTANCE = new GsonFactory_Factory();

  @Override
  public GsonFactory get() {
    return new GsonFactory();
  }

  public static Provider<GsonFactory> create$7c8e5ac9() {
    return INSTANCE;
  }
}
