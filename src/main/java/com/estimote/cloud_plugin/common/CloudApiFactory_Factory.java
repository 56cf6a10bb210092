/*
 * Supplies CloudApiFactory to Dagger. It draws a Gson and three header interceptors (content type,
 * user agent, authorization) from its providers and passes them to the constructor in that order.
 */
package com.estimote.cloud_plugin.common;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class CloudApiFactory_Factory implements Provider<CloudApiFactory> {
  private final Provider<Gson> gsonProvider;
  private final Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider;
  private final Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider;
  private final Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider;

  public CloudApiFactory_Factory(
      Provider<Gson> gsonProvider,
      Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider,
      Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider,
      Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider) {
    this.gsonProvider = gsonProvider;
    this.contentTypeHeaderProvider = contentTypeHeaderProvider;
    this.userAgentHeaderProvider = userAgentHeaderProvider;
    this.authorizationHeaderProvider = authorizationHeaderProvider;
  }

  /**
   * Every call builds a new CloudApiFactory. In DaggerManagementCloudComponent the three
   * interceptor providers are not cached, so each call also gets new interceptors. The Gson
   * provider is cached, so the Gson is shared.
   */
  @Override
  public CloudApiFactory get() {
    return new CloudApiFactory(
        gsonProvider.get(),
        contentTypeHeaderProvider.get(),
        userAgentHeaderProvider.get(),
        authorizationHeaderProvider.get());
  }

  /**
   * Only stores the four providers and calls none of them. Nothing is built until get() runs.
   */
  public static Provider<CloudApiFactory> create$7c9ae777(
      Provider<Gson> gsonProvider,
      Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider,
      Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider,
      Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider) {
    return new CloudApiFactory_Factory(
        gsonProvider,
        contentTypeHeaderProvider,
        userAgentHeaderProvider,
        authorizationHeaderProvider);
  }
}
