/*
 * Reads data.settings_version from the response object as an Int and wraps it in
 * CloudMeshSettingsVersion, falling back to 0 when the element, "data" or "settings_version" is
 * missing.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class CloudMeshSettingsVersionDeserializer : JsonDeserializer<CloudMeshSettingsVersion> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): CloudMeshSettingsVersion {
        // An explicit JSON null here is a JsonNull, which getAsJsonPrimitive cannot cast, so only
        // an absent key falls back to 0.
        return (json?.asJsonObject
                ?.getAsJsonObject("data")
                ?.getAsJsonPrimitive("settings_version")?.asInt ?: 0)
                .let { version -> CloudMeshSettingsVersion(version) }
    }
}
