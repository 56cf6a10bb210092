/*
 * Supplies the Dagger graph for the proximity cloud from four values passed in at construction:
 * the app context, endpoint, SDK info and credentials. Gson comes from an injected GsonFactory,
 * the user agent is built from the context, SDK info and an ASCII encoder, and the REST API is
 * created against the endpoint. The resulting ProximityCloud wraps that API. Every binding carries
 * ProximityCloudScope, so one component instance hands out a single shared copy of each.
 */
package com.estimote.cloud_plugin.proximity.dagger

import android.content.Context
import com.estimote.cloud_plugin.common.CloudApiFactory
import com.estimote.cloud_plugin.common.CloudUserAgentProvider
import com.estimote.cloud_plugin.common.GsonFactory
import com.estimote.cloud_plugin.common.SharedPreferencesProvider
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloud
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

@Module
internal class ProximityCloudModule(private val appContext: Context,
                                    private val cloudEndpoint: String,
                                    private val sdkInfo: CloudSdkInfo,
                                    private val cloudCredentials: CloudCredentials) {

    @Provides
    @ProximityCloudScope
    fun provideApplicationContext(): Context = appContext

    @Provides
    @ProximityCloudScope
    fun provideCloudCredentials(): CloudCredentials = cloudCredentials

    @Provides
    @ProximityCloudScope
    fun provideSharedPreferencesProvider(context: Context) = SharedPreferencesProvider(context)

    @Provides
    @ProximityCloudScope
    fun provideGson(gsonFactory: GsonFactory): Gson = gsonFactory.createGson()

    @Provides
    @ProximityCloudScope
    fun provideUserAgentProvider(asciiEncoder: CharsetEncoder): CloudUserAgentProvider {
        return CloudUserAgentProvider(appContext, sdkInfo, asciiEncoder)
    }

    @Provides
    @ProximityCloudScope
    fun provideAsciiEncoder(): CharsetEncoder = Charset.forName("ASCII").newEncoder()

    @Provides
    @ProximityCloudScope
    fun provideCloudRestApi(cloudApiFactory: CloudApiFactory): ProximityCloudRestApi {
        // Builds an implementation of ProximityCloudRestApi for cloudEndpoint, so the relative
        // path declared on that interface is resolved against this endpoint.
        return cloudApiFactory.createRestApiFactory(cloudEndpoint, ProximityCloudRestApi::class.java)
    }

    @Provides
    @ProximityCloudScope
    fun provideProximityCloud(proximityCloudRestApi: ProximityCloudRestApi): ProximityCloud = EstimoteProximityCloud(proximityCloudRestApi)
}
