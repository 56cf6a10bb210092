/*
 * Read-only view of one device record, holding its identifier and an optional attachment JSON
 * object parsed elsewhere. Lookups answer false or empty when no attachment exists.
 */
package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonObject

internal class EstimoteProximityAttachment(private val deviceId: String?,
                                           private val json: JsonObject?) : ProximityAttachment {

    override fun getDeviceId() = deviceId ?: ""

    override fun getKeys(): List<String> = json?.entrySet()?.map { it.key } ?: emptyList()

    /**
     * A null value only tests that the key exists.
     */
    override fun hasPair(key: String, value: String?) = if (value != null) hasKeyAndValue(key, value) else hasKey(key)

    override fun hasAttachment() = json != null

    private fun hasKey(key: String) = json?.has(key) ?: false

    /**
     * The comparison is case-sensitive, and a missing key gives null, which never equals value.
     * asString throws on an object or a JSON null.
     */
    private fun hasKeyAndValue(key: String, value: String) = json?.get(key)?.asString.equals(value, false)
}
