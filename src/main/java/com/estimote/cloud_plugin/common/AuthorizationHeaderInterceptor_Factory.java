/*
 * Builds AuthorizationHeaderInterceptor objects for Dagger from two stored providers, one for
 * SharedPreferencesProvider and one for CloudCredentials.
 */
package com.estimote.cloud_plugin.common;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import javax.inject.Provider;

public final class AuthorizationHeaderInterceptor_Factory
    implements Provider<AuthorizationHeaderInterceptor> {
  private final Provider<SharedPreferencesProvider>
      sharedPreferencesProvider;
  private final Provider<CloudCredentials> cloudCredentialsProvider;

  public AuthorizationHeaderInterceptor_Factory(
      Provider<SharedPreferencesProvider> sharedPreferencesProvider,
      Provider<CloudCredentials> cloudCredentialsProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.cloudCredentialsProvider = cloudCredentialsProvider;
  }

  /**
   * Each call asks both providers for a value and wraps them in a new interceptor.
   * DaggerManagementCloudComponent hands in providers cached by DoubleCheck, so every interceptor
   * made there shares the same preferences and credentials objects.
   */
  @Override
  public AuthorizationHeaderInterceptor get() {
    return new AuthorizationHeaderInterceptor(
        sharedPreferencesProvider.get(), cloudCredentialsProvider.get());
  }

  public static Provider<AuthorizationHeaderInterceptor> create$4c36bda9(
      Provider<SharedPreferencesProvider> sharedPreferencesProvider,
      Provider<CloudCredentials> cloudCredentialsProvider) {
    return new AuthorizationHeaderInterceptor_Factory(
        sharedPreferencesProvider, cloudCredentialsProvider);
  }
}
