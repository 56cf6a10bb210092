package com.estimote.cloud_plugin.management.internal.dagger

import android.content.Context

import com.estimote.cloud_plugin.common.CloudApiFactory
import com.estimote.cloud_plugin.common.CloudUserAgentProvider
import com.estimote.cloud_plugin.common.GsonFactory
import com.estimote.cloud_plugin.common.SharedPreferencesProvider
import com.estimote.cloud_plugin.management.internal.EstimoteManagementCloud
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.google.gson.Gson
import dagger.Module
import dagger.Provides

import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

/** Dagger module for Management cloud, which contains all injectable instances on the scope of
 * one provider of cloud services.
 *
 * @param appContext application Context.
 * @param cloudEndpoint URL of used Management cloud REST api.
 * @param cloudSdkInfo SDK Info which contains information about SDK and hosting app.
 * @param cloudCredentials [CloudCredentials] which hold tokens and other authentication elements.
 */
@Module
internal class ManagementCloudModule(
    private val appContext: Context,
    private val cloudEndpoint: String,
    private val cloudSdkInfo: CloudSdkInfo,
    private val cloudCredentials: CloudCredentials
) {

    /** Provides application context
     *
     * @return application context.
     */
    @Provides @ManagementCloudScope
    fun provideApplicationContext() = appContext

    /** Provides [CloudCredentials].
     *
     * @return [CloudCredentials].
     */
    @Provides @ManagementCloudScope
    fun provideCloudCredentials() = cloudCredentials

    /** Provides instance of [SharedPreferencesProvider].
     *
     * @param context application context.
     *
     * @return Instance of provided [SharedPreferencesProvider].
     */
    @Provides @ManagementCloudScope
    fun provideSharedPreferencesProvider(context: Context) = SharedPreferencesProvider(context)

    /** Provides instance of [Gson] wrapped with [GsonFactory.createGson].
     *
     * @param gsonFactory [GsonFactory] provided by Common Cloud module.
     *
     * @return Instance of configured [Gson].
     */
    @Provides @ManagementCloudScope
    fun provideGson(gsonFactory: GsonFactory): Gson = gsonFactory.createGson()

    /** Provides instance of [CloudUserAgentProvider].
     *
     * @param asciiEncoder Charset encoder.
     *
     * @return Instance of configured [CloudUserAgentProvider].
     */
    @Provides @ManagementCloudScope
    fun provideUserAgentProvider(asciiEncoder: CharsetEncoder) =
        CloudUserAgentProvider(appContext, cloudSdkInfo, asciiEncoder)

    /** Provides a Charset ASCII encoder.
     *
     * @return [CharsetEncoder] with ASCII encoding.
     */
    @Provides @ManagementCloudScope
    fun provideAsciiEncoder(): CharsetEncoder =
        Charset.forName("ASCII").newEncoder()

    /** Provides instance of [ManagementCloudRestApi] REST api for management section.
     *
     * @param cloudApiFactory [CloudApiFactory] wrapper for Retrofit instance.
     *
     * @return Configured instance of [ManagementCloudRestApi].
     */
    @Provides @ManagementCloudScope
    fun provideCloudRestApi(cloudApiFactory: CloudApiFactory): ManagementCloudRestApi =
        cloudApiFactory.createRestApiFactory(cloudEndpoint, ManagementCloudRestApi::class.java)

    /** Provides instance of [EstimoteManagementCloud] as implementation of [ManagementCloud].
     *
     * @param restApiManagement [ManagementCloudRestApi] instance.
     *
     * @return Instance of Management cloud as [ManagementCloud].
     */
    @Provides @ManagementCloudScope
    fun provideCloudManager(restApiManagement: ManagementCloudRestApi): ManagementCloud =
        EstimoteManagementCloud(restApiManagement)
}
