/*
 * Wires the object graph that ends in a ManagementCloud and places it into a
 * ManagementCloudFactory. A Builder must be given a ManagementCloudModule before build(). The
 * constructor then runs initialize, which creates each provider once, in dependency order. Nothing
 * is built until inject is called; then the ManagementCloud provider pulls the rest API, which
 * pulls CloudApiFactory, which pulls Gson, the interceptors, user agent, context, preferences and
 * credentials.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import com.estimote.cloud_plugin.common.AuthorizationHeaderInterceptor;
import com.estimote.cloud_plugin.common.AuthorizationHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.common.CloudApiFactory_Factory;
import com.estimote.cloud_plugin.common.CloudUserAgentProvider;
import com.estimote.cloud_plugin.common.ContentTypeHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.common.GsonFactory_Factory;
import com.estimote.cloud_plugin.common.SharedPreferencesProvider;
import com.estimote.cloud_plugin.common.UserAgentHeaderInterceptor;
import com.estimote.cloud_plugin.common.UserAgentHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.management.ManagementCloudFactory;
import com.estimote.cloud_plugin.management.ManagementCloudFactory_MembersInjector;
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.google.gson.Gson;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class DaggerManagementCloudComponent implements ManagementCloudComponent {
  /**
   * Providers wrapped in DoubleCheck cache their first result. So within one component the Gson,
   * encoder, user agent provider, context, preferences provider, credentials, rest API and
   * ManagementCloud are each created at most once.
   */
  private Provider<Gson> provideGson$cloud_plugin_releaseProvider;
  private Provider<CharsetEncoder> provideAsciiEncoder$cloud_plugin_releaseProvider;
  private Provider<CloudUserAgentProvider> provideUserAgentProvider$cloud_plugin_releaseProvider;
  private Provider<UserAgentHeaderInterceptor> userAgentHeaderInterceptorProvider;
  private Provider<Context> provideApplicationContext$cloud_plugin_releaseProvider;
  private Provider<SharedPreferencesProvider> provideSharedPreferencesProvider$cloud_plugin_releaseProvider;
  private Provider<CloudCredentials> provideCloudCredentials$cloud_plugin_releaseProvider;
  private Provider<AuthorizationHeaderInterceptor> authorizationHeaderInterceptorProvider;
  private Provider<CloudApiFactory> cloudApiFactoryProvider;
  private Provider<ManagementCloudRestApi> provideCloudRestApi$cloud_plugin_releaseProvider;
  private Provider<ManagementCloud> provideCloudManager$cloud_plugin_releaseProvider;
  private MembersInjector<ManagementCloudFactory> managementCloudFactoryMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that the
   * module is set.
   */
  private DaggerManagementCloudComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each assignment reads fields set above it. Moving a line above the one that sets its input
   * would hand a still-null field to a create call.
   */
  private void initialize(final Builder builder) {  
    // The module makes the Gson from a GsonFactory. Because of the DoubleCheck wrap,
    // GsonFactory_Factory.get() runs only on the first request.
    this.provideGson$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory.create$3f7dc141(builder.managementCloudModule, GsonFactory_Factory.create$7c8e5ac9()));
    this.provideAsciiEncoder$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory.create$69e2376e(builder.managementCloudModule));
    this.provideUserAgentProvider$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory.create$3f7dc141(builder.managementCloudModule, provideAsciiEncoder$cloud_plugin_releaseProvider));
    this.userAgentHeaderInterceptorProvider = UserAgentHeaderInterceptor_Factory.create$22dea12a(provideUserAgentProvider$cloud_plugin_releaseProvider);
    this.provideApplicationContext$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory.create$69e2376e(builder.managementCloudModule));
    this.provideSharedPreferencesProvider$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory.create$3f7dc141(builder.managementCloudModule, provideApplicationContext$cloud_plugin_releaseProvider));
    this.provideCloudCredentials$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory.create$69e2376e(builder.managementCloudModule));
    // This interceptor provider is not wrapped, so each get() builds a new interceptor, though
    // both of its inputs are cached.
    this.authorizationHeaderInterceptorProvider = AuthorizationHeaderInterceptor_Factory.create$4c36bda9(provideSharedPreferencesProvider$cloud_plugin_releaseProvider, provideCloudCredentials$cloud_plugin_releaseProvider);
    // Also not wrapped, but its only consumer is the cached rest API provider, so one component
    // builds a CloudApiFactory once.
    this.cloudApiFactoryProvider = CloudApiFactory_Factory.create$7c9ae777(provideGson$cloud_plugin_releaseProvider, ContentTypeHeaderInterceptor_Factory.create$7c8e5ac9(), userAgentHeaderInterceptorProvider, authorizationHeaderInterceptorProvider);
    this.provideCloudRestApi$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory.create$3f7dc141(builder.managementCloudModule, cloudApiFactoryProvider));
    this.provideCloudManager$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory.create$3f7dc141(builder.managementCloudModule, provideCloudRestApi$cloud_plugin_releaseProvider));
    // The injector holds the cached ManagementCloud provider, so repeated inject calls assign the
    // same instance.
    this.managementCloudFactoryMembersInjector = ManagementCloudFactory_MembersInjector.create(provideCloudManager$cloud_plugin_releaseProvider);
  }

  /**
   * The first call triggers construction of the whole chain. A null argument throws
   * NullPointerException inside injectMembers.
   */
  @Override
  public void inject(ManagementCloudFactory managementCloudFactory) {
    managementCloudFactoryMembersInjector.injectMembers(managementCloudFactory);
  }

  public static final class Builder {
    private ManagementCloudModule managementCloudModule;
    
    private Builder() {
    }
    
    /**
     * Throws IllegalStateException naming the module class if the module was never set. No default
     * module exists.
     */
    public ManagementCloudComponent build() {
      if (managementCloudModule == null) {
        throw new IllegalStateException(ManagementCloudModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerManagementCloudComponent(this);
    }
    
    /**
     * Rejects null at once, so build() sees null only when this setter was never called. Calling
     * it again replaces the module.
     */
    public Builder managementCloudModule(ManagementCloudModule managementCloudModule) {
      this.managementCloudModule = Preconditions.checkNotNull(managementCloudModule);
      return this;
    }
  }
}
