/*
 * Wires the proximity cloud object graph for one ProximityCloudModule. The initialize method
 * builds a chain of providers in dependency order, ending at ProximityCloud. Starting from Gson,
 * the chain adds the encoder, user agent, context, preferences and credentials, then the header
 * interceptors, CloudApiFactory and the REST API. No module method runs during construction.
 * Values are produced lazily when inject asks the members injector for a ProximityCloud, which
 * pulls each dependency through its provider's get(). The Builder must be given a module before
 * build, and each provider field is written once, in initialize.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import android.content.Context;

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
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory;
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory_MembersInjector;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import com.google.gson.Gson;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class DaggerProximityCloudComponennt implements ProximityCloudComponennt {
  /**
   * Each field holds a provider rather than a value. The DoubleCheck-wrapped ones keep their first
   * result, so every injection through this component shares one instance of those types.
   */
  private Provider<Context> provideApplicationContext$cloud_plugin_releaseProvider;

  private Provider<CharsetEncoder> provideAsciiEncoder$cloud_plugin_releaseProvider;

  private Provider<CloudCredentials> provideCloudCredentials$cloud_plugin_releaseProvider;

  private Provider<ProximityCloudRestApi> provideCloudRestApi$cloud_plugin_releaseProvider;

  private Provider<Gson> provideGson$cloud_plugin_releaseProvider;

  private Provider<ProximityCloud> provideProximityCloud$cloud_plugin_releaseProvider;

  private Provider<SharedPreferencesProvider>
      provideSharedPreferencesProvider$cloud_plugin_releaseProvider;

  private Provider<CloudUserAgentProvider> provideUserAgentProvider$cloud_plugin_releaseProvider;

  private Provider<AuthorizationHeaderInterceptor> authorizationHeaderInterceptorProvider;

  private Provider<CloudApiFactory> cloudApiFactoryProvider;

  private Provider<UserAgentHeaderInterceptor> userAgentHeaderInterceptorProvider;

  private MembersInjector<EstimoteProximityCloudFactory>
      estimoteProximityCloudFactoryMembersInjector;

  /**
   * Instances come only from Builder.build, which has already checked that a module is set.
   */
  private DaggerProximityCloudComponennt(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each create call reads the provider fields it depends on at that moment.
   * A field must be assigned above its first use, or the factory would keep a null and throw a
   * NullPointerException on its first get(). For example, the encoder is set before the user agent
   * provider, which is set before the user agent interceptor.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideGson$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory.create$1c525923(
                builder.proximityCloudModule, GsonFactory_Factory.create$7c8e5ac9()));
    this.provideAsciiEncoder$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory.create$5519e6f0(
                builder.proximityCloudModule));
    this.provideUserAgentProvider$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory.create$1c525923(
                builder.proximityCloudModule, provideAsciiEncoder$cloud_plugin_releaseProvider));
    // This entry and the authorization and CloudApiFactory entries are stored directly. Every
    // module-backed entry is passed through DoubleCheck.provider.
    this.userAgentHeaderInterceptorProvider =
        UserAgentHeaderInterceptor_Factory.create$22dea12a(provideUserAgentProvider$cloud_plugin_releaseProvider);
    this.provideApplicationContext$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory.create$5519e6f0(
                builder.proximityCloudModule));
    this.provideSharedPreferencesProvider$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory.create$1c525923(
                builder.proximityCloudModule, provideApplicationContext$cloud_plugin_releaseProvider));
    this.provideCloudCredentials$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory.create$5519e6f0(
                builder.proximityCloudModule));
    // This provider adds no caching of its own, but the preferences and credentials it draws on
    // come from DoubleCheck-cached providers.
    this.authorizationHeaderInterceptorProvider =
        AuthorizationHeaderInterceptor_Factory.create$4c36bda9(
            provideSharedPreferencesProvider$cloud_plugin_releaseProvider,
            provideCloudCredentials$cloud_plugin_releaseProvider);
    // ContentTypeHeaderInterceptor_Factory takes no dependencies, so it is created inline rather
    // than kept in a field.
    this.cloudApiFactoryProvider =
        CloudApiFactory_Factory.create$7c9ae777(
            provideGson$cloud_plugin_releaseProvider,
            ContentTypeHeaderInterceptor_Factory.create$7c8e5ac9(),
            userAgentHeaderInterceptorProvider,
            authorizationHeaderInterceptorProvider);
    // Because of DoubleCheck, the CloudApiFactory provider is asked for a value only the first
    // time a REST API is needed. Later requests reuse the cached REST API.
    this.provideCloudRestApi$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory.create$1c525923(
                builder.proximityCloudModule, cloudApiFactoryProvider));
    // At the top of the chain, one cached ProximityCloud built over the cached REST API is what
    // every injected factory receives.
    this.provideProximityCloud$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory.create$1c525923(
                builder.proximityCloudModule, provideCloudRestApi$cloud_plugin_releaseProvider));
    this.estimoteProximityCloudFactoryMembersInjector =
        EstimoteProximityCloudFactory_MembersInjector.create(
            provideProximityCloud$cloud_plugin_releaseProvider);
  }

  /**
   * Each call sets the target's proximityCloud to the same cached instance. The first call
   * triggers construction of the whole chain beneath it.
   */
  @Override
  public void inject(EstimoteProximityCloudFactory estimoteCloudMessengerFactory) {
    estimoteProximityCloudFactoryMembersInjector.injectMembers(estimoteCloudMessengerFactory);
  }

  public static final class Builder {
    private ProximityCloudModule proximityCloudModule;

    private Builder() {}

    public ProximityCloudComponennt build() {
      // An unset module fails here with an IllegalStateException naming the module class, rather
      // than later inside a provider.
      if (proximityCloudModule == null) {
        throw new IllegalStateException(
            ProximityCloudModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerProximityCloudComponennt(this);
    }

    public Builder proximityCloudModule(ProximityCloudModule proximityCloudModule) {
      // A null argument is rejected at once with a NullPointerException, so build never sees a
      // null module set through this method.
      this.proximityCloudModule = Preconditions.checkNotNull(proximityCloudModule);
      return this;
    }
  }
}
