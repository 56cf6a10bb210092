/*
 * Turns each device record from the cloud into an EstimoteProximityAttachment. It reads the
 * identifier, then walks shadow and then tags, parsing each tag string as JSON until one holds an
 * attachment object. Absent or JSON-null members along that path yield a null attachment rather
 * than an error.
 */
package com.estimote.cloud_plugin.proximity.rest.gson

import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.StringReader
import java.lang.reflect.Type

internal class ProximityAttachmentDeserializer : JsonDeserializer<ProximityAttachment> {

    /**
     * One parser is reused for every tag of every record.
     */
    private val jsonParser = JsonParser()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProximityAttachment {
        // asJsonObject throws when the record is not a JSON object.
        val deviceId = json?.getDeviceId()
        val attachment = json?.asJsonObject?.getShadow()?.getTags()?.getAttachment()
        return EstimoteProximityAttachment(deviceId, attachment)
    }

    private fun JsonObject.getShadow(): JsonObject? = nullableElement("shadow")?.asJsonObject

    private fun JsonObject.getTags(): JsonArray? {
        return nullableElement("tags")?.asJsonArray
    }

    private fun JsonElement.getDeviceId(): String? = asJsonObject.nullableElement("identifier")?.asString

    private fun JsonObject.nullableElement(identifier: String): JsonElement? {
        val element = get(identifier)
        // An absent member and a JSON null member both come back as null.
        return if (element != null && element !is JsonNull) element else null
    }

    private fun JsonArray.getAttachment(): JsonObject? {
        forEach {
            try {
                // Tags are JSON strings holding JSON text, so each one is parsed a second time:
                // "{\"attachment\":{\"k\":\"v\"}}" yields {"k":"v"}. Non-string tags, malformed
                // text and non-object results all throw and are skipped.
                val jsonElement = jsonParser.parse(StringReader(it.asString))
                if (jsonElement.asJsonObject.has("attachment")) {
                    return jsonElement.asJsonObject.getAsJsonObject("attachment")
                }
            } catch (e: Exception) {
                // tag is not a JSON object with an attachment, skip it
            }
        }
        // The first matching tag wins, and with no match the device has no attachment.
        return null
    }
}
