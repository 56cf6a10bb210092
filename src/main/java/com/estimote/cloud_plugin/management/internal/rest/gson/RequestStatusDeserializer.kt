/*
 * Supplies a Gson deserializer for ManagementCloud.RequestStatus that never looks at the response
 * body.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Always returns [ManagementCloud.RequestStatus.COMPLETE]
 */
internal class RequestStatusDeserializer : JsonDeserializer<ManagementCloud.RequestStatus> {
    /**
     * None of json, type or context is read, so a null or empty body gives the same status as a
     * full one.
     */
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): ManagementCloud.RequestStatus {
        return ManagementCloud.RequestStatus.COMPLETE
    }
}
