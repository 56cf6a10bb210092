/*
 * Pulls data.settings.advertisers.mesh[0].mesh_identifier out of a response and wraps it as a Long
 * in MeshId. Each getter in deserialize's chain takes the object the previous one returned.
 * nullableElement maps both a missing key and JSON null to null, so any absent level
 * short-circuits the safe calls. The last let is a plain call, so it still runs and builds
 * MeshId(null).
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class MeshIdDeserializer : JsonDeserializer<MeshId> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): MeshId {
        return json
                ?.asJsonObject
                ?.let(::getData)
                ?.let(::getSettings)
                ?.let(::getAdvertisers)
                ?.let(::getMeshData)
                ?.let(::getMeshId)
                .let { meshId -> MeshId(meshId) }
    }

    private fun getData(jsonObject: JsonObject): JsonObject? = jsonObject
            .nullableElement("data")
            ?.asJsonObject


    private fun getSettings(jsonObject: JsonObject): JsonObject? = jsonObject
            .nullableElement("settings")
            ?.asJsonObject


    private fun getAdvertisers(jsonObject: JsonObject): JsonObject? = jsonObject
            .nullableElement("advertisers")
            ?.asJsonObject


    /**
     * Only the first mesh entry is used; an empty array makes get(0) throw
     * IndexOutOfBoundsException rather than yield null.
     */
    private fun getMeshData(jsonObject: JsonObject): JsonObject? = jsonObject
            .nullableElement("mesh")
            ?.asJsonArray
            ?.get(0)
            ?.asJsonObject

    /**
     * asLong also parses numeric strings, so "12" gives 12, while other text throws
     * NumberFormatException.
     */
    private fun getMeshId(jsonObject: JsonObject): Long? = jsonObject
            .nullableElement("mesh_identifier")
            ?.asLong

    private fun JsonObject.nullableElement(key: String): JsonElement? = this
            .get(key)
            ?.takeIf { it !is JsonNull }
}
