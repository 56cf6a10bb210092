package com.estimote.cloud_plugin.management.internal.dagger

import com.estimote.cloud_plugin.management.ManagementCloudFactory
import dagger.Component

/** Dagger Component for all modules related to Management cloud. */
@ManagementCloudScope @Component(modules = [ManagementCloudModule::class])
internal interface ManagementCloudComponent {
    /** Injects Management cloud's modules into [ManagementCloudFactory] object,
     *
     * @param managementCloudFactory instance of [ManagementCloudFactory].
     */
    fun inject(managementCloudFactory: ManagementCloudFactory)
}
