/*
 * Builds a CloudMeshMessageBody from a response whose "data" object carries a Base64
 * "message_buffer" and a "settings_version". deserialize reads both as strings through
 * getMeshMessageDataStringProperty, decodes the buffer with okio's ByteString and parses the
 * version as a Long. The ceateCloudMeshMessageBody infix then pairs them. Missing fields turn into
 * empty strings, so the failure shows up later, in decoding or in parsing.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okio.ByteString
import java.io.InvalidObjectException
import java.lang.reflect.Type

internal class CloudMessageDeserializer : JsonDeserializer<CloudMeshMessageBody> {

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): CloudMeshMessageBody {
        // The buffer is read and decoded before settings_version is looked at, so a bad buffer
        // throws first even when the version is also bad.
        return getMeshMessageDataStringProperty("message_buffer", json)
                .let { messageBuffer -> getMeshMessageBufferBytes(messageBuffer) }
                .let { bufferBytes ->
                    bufferBytes ceateCloudMeshMessageBody getMeshMessageDataStringProperty("settings_version", json).let { settingsVersion ->
                        getSettingsVersionBytes(settingsVersion)
                    }
                }
    }

    /**
     * decodeBase64 returns null for text that is not valid Base64, and the !! then throws a
     * NullPointerException.
     */
    private fun getMeshMessageBufferBytes(messageBufferString: String) = ByteString.decodeBase64(messageBufferString)!!.toByteArray()

    /**
     * For example, "42" gives 42L, while a missing value (passed in as an empty string) or text
     * such as "1.5" fails toLongOrNull and throws InvalidObjectException.
     */
    private fun getSettingsVersionBytes(settingsVersionString: String): Long {
        val numBufferBytes: Long? = settingsVersionString.toLongOrNull()
        return if (numBufferBytes != null) numBufferBytes else throw InvalidObjectException("Unable to get settings_version value form received json")
    }

    private infix fun ByteArray.ceateCloudMeshMessageBody(settingsVersion: Long) = CloudMeshMessageBody(this, settingsVersion)

    /**
     * A numeric JSON value is read through asString, so a settings_version of 3 becomes "3" here.
     */
    private fun getMeshMessageDataStringProperty(key: String, json: JsonElement?): String = json?.asJsonObject
            ?.let { jsonObject ->
                getData(jsonObject)
                        ?.let { dataObject -> getProperty(dataObject, key) }
            } ?: ""

    /**
     * takeIf only rejects a missing key; a "data" that is JSON null passes and asJsonObject then
     * throws.
     */
    private fun getData(jsonObject: JsonObject): JsonObject? = jsonObject
            .takeIf { it.get("data") != null }
            ?.get("data")
            ?.asJsonObject

    /**
     * A missing key and an explicit JSON null are treated alike, both giving null.
     */
    private fun getProperty(jsonObject: JsonObject, key: String): String? {
        return if (jsonObject.get(key) != null && jsonObject.get(key) !is JsonNull) jsonObject.get(key).asString
        else null
    }
}
