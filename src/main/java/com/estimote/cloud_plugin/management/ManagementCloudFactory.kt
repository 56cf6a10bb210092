/*
 * Builds a ManagementCloud through a Dagger component. The constructor passes the context, the
 * configured cloud endpoint, the SDK info and the credentials to ManagementCloudModule. The
 * component then injects its result into this object during init. After that, create() only hands
 * back what was injected.
 */
package com.estimote.cloud_plugin.management

import android.content.Context

import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.management.internal.dagger.DaggerManagementCloudComponent
import com.estimote.cloud_plugin.management.internal.dagger.ManagementCloudModule
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud

import javax.inject.Inject

class ManagementCloudFactory(
        applicationContext: Context,
        cloudManagerConfiguration: CloudManagerConfiguration,
        cloudSdkInfo: CloudSdkInfo,
        cloudCredentials: CloudCredentials
) {

    /**
     * This is set by inject(this) in init, so it is ready by the time the constructor returns.
     */
    @Inject
    internal lateinit var managementCloud: ManagementCloud

    /**
     * The component is built and used once per factory, so each factory holds its own dependency
     * graph.
     */
    init {
        DaggerManagementCloudComponent.builder()
                .managementCloudModule(
                        ManagementCloudModule(
                                appContext = applicationContext,
                                cloudEndpoint = cloudManagerConfiguration.cloudEndpoint,
                                cloudSdkInfo = cloudSdkInfo,
                                cloudCredentials = cloudCredentials))
                .build()
                .inject(this)
    }

    /**
     * Returns the same instance on every call; a separate factory is needed to get a separate
     * instance.
     */
    fun create(): ManagementCloud = managementCloud
}
