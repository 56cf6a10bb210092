/*
 * Supplies UserAgentHeaderInterceptor objects, each built around a CloudUserAgentProvider drawn
 * from the stored provider.
 */
package com.estimote.cloud_plugin.common;

import javax.inject.Provider;

public final class UserAgentHeaderInterceptor_Factory
    implements Provider<UserAgentHeaderInterceptor> {
  private final Provider<CloudUserAgentProvider> userAgentProvider;

  public UserAgentHeaderInterceptor_Factory(
      Provider<CloudUserAgentProvider> userAgentProvider) {
    this.userAgentProvider = userAgentProvider;
  }

  /**
   * Returns a new interceptor on every call. In DaggerManagementCloudComponent the user agent
   * provider is cached by DoubleCheck, so all of these interceptors share one
   * CloudUserAgentProvider.
   */
  @Override
  public UserAgentHeaderInterceptor get() {
    return new UserAgentHeaderInterceptor(userAgentProvider.get());
  }

  public static Provider<UserAgentHeaderInterceptor> create$22dea12a(
      Provider<CloudUserAgentProvider> userAgentProvider) {
    return new UserAgentHeaderInterceptor_Factory(userAgentProvider);
  }
}
