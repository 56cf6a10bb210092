/*
 * Supplies ContentTypeHeaderInterceptor, which needs no inputs, so one stateless factory object
 * serves every caller.
 */
package com.estimote.cloud_plugin.common;

import javax.inject.Provider;

public final class ContentTypeHeaderInterceptor_Factory implements Provider<ContentTypeHeaderInterceptor> {
  /**
   * create$7c8e5ac9 returns this one object, yet each get() still makes a new interceptor.
   */
  private static final ContentTypeHeaderInterceptor_Factory INSTANCE = new ContentTypeHeaderInterceptor_Factory();

  @Override
  public ContentTypeHeaderInterceptor get() {
    return new ContentTypeHeaderInterceptor();
  }

  public static Provider<ContentTypeHeaderInterceptor> create$7c8e5ac9() {
    return INSTANCE;
  }
}
