/*
 * Dagger component scoped to ProximityCloudScope that builds its graph from ProximityCloudModule
 * and injects an EstimoteProximityCloudFactory.
 */
package com.estimote.cloud_plugin.proximity.dagger

import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory
import dagger.Component

@ProximityCloudScope
@Component(modules = [ProximityCloudModule::class])
internal interface ProximityCloudComponennt {

    fun inject(proximityCloudFactory: EstimoteProximityCloudFactory)
}
