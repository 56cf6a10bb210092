/*
 * Gson uses this to turn a JSON array of mesh entries into CloudMeshConfigs. Each array element is
 * read as an object: its "mesh_identifier" becomes the mesh id, and its "devices" strings become
 * the device list. A Kotlin null input gives an empty list.
 */
package com.estimote.cloud_plugin.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal class CloudMeshConfigsDeserializer : JsonDeserializer<CloudMeshConfigs> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): CloudMeshConfigs {
        return CloudMeshConfigs(json.getMeshConfigsList())
    }

    private fun JsonElement?.getMeshConfigsList(): List<CloudMeshConfig> = this?.asJsonArray?.map {
        CloudMeshConfig(it.getMeshId(), it.getDevicesIds())
    } ?: emptyList()

    /**
     * Throws if "devices" is missing or is not an array, or if an entry is not a primitive, so the
     * whole parse fails.
     */
    private fun JsonElement.getDevicesIds(): List<String> = asJsonObject.getAsJsonArray("devices").map { it.asString }

    private fun JsonElement.getMeshId(): Long = asJsonObject.getAsJsonPrimitive("mesh_identifier").asLong
}
