/*
 * Builds a ProximityCloud through a Dagger component. The init block makes a ProximityCloudModule
 * from the application context, the configured cloud endpoint, SDK info and credentials. It then
 * builds the generated component and injects this instance, so proximityCloud is filled before
 * create can be called.
 */
package com.estimote.cloud_plugin.proximity

import android.content.Context

import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.proximity.dagger.DaggerProximityCloudComponennt
import com.estimote.cloud_plugin.proximity.dagger.ProximityCloudModule
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import javax.inject.Inject

internal class EstimoteProximityCloudFactory(
        applicationContext: Context,
        cloudConfiguration: CloudManagerConfiguration,
        sdkInfo: CloudSdkInfo,
        cloudCredentials: CloudCredentials
) {

    /**
     * Set by inject in init; reading it before that would throw
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var proximityCloud: ProximityCloud

    init {
        val moduleMonitoringCloudModule = ProximityCloudModule(applicationContext, cloudConfiguration.cloudEndpoint, sdkInfo, cloudCredentials)
        val proximityCloudComponent = DaggerProximityCloudComponennt.builder()
                .proximityCloudModule(moduleMonitoringCloudModule)
                .build()

        proximityCloudComponent.inject(this)
    }

    /**
     * Returns the same injected instance on every call instead of building a new one.
     */
    fun create() = proximityCloud
}
