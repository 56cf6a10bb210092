package com.estimote.cloud_plugin.internal.rest.gson

import android.support.v4.app.FragmentManager

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.google.gson.f_2
import com.google.gson.g

import java.lang.reflect.Type

/**
 * Builds CloudMeshConfigs from the response JSON, where each entry gives a "mesh_identifier" and a
 * "devices" array of ids.
 */
internal class CloudMeshConfigsDeserializer : f_2<CloudMeshConfigs> {
    override fun `deserialize$140ae884`(json: g?, type: Type?, context: FragmentManager.a_2?): CloudMeshConfigs =
            `deserialize$3f02b2a9`(json, type, context)

    fun `deserialize$3f02b2a9`(json: g?, type: Type?, context: FragmentManager.a_2?): CloudMeshConfigs {
        return CloudMeshConfigs(json.getMeshConfigsList())
    }

    /**
     * A null document gives an empty list instead of failing, so CloudMeshConfigs never receives
     * null.
     */
    private fun g?.getMeshConfigsList(): List<CloudMeshConfig> = this?.h()?.map {
        CloudMeshConfig(it.getMeshId(), it.getDevicesIds())
    } ?: emptyList()

    private fun g.getDevicesIds(): List<String> = g().d("devices").map { it.b() }

    private fun g.getMeshId(): Long = g().c("mesh_identifier").d()
}
