/*
 * Turns a Gson tree whose top-level object holds a "data" array into CloudCommands. deserialize
 * hands the element to getCommands, which finds the array through the getDataArray extension and
 * maps each entry with asString. A null element or a missing "data" key gives an empty command
 * list.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class CloudCommandsDeserializer : JsonDeserializer<CloudCommands> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): CloudCommands {
        return getCommands(json)
                .let { commands -> CloudCommands(commands) }
    }

    /**
     * The list is returned from inside let, so the final emptyList is reached only when no array
     * was found; an entry such as a nested object makes asString throw, failing the whole parse.
     */
    private fun getCommands(json: JsonElement?): List<String> {
        json.getDataArray()
                ?.let { dataArray ->
                    return dataArray.map { it.asString }
                }

        return emptyList()
    }

    /**
     * A non-object receiver throws from asJsonObject instead of yielding null.
     */
    private fun JsonElement?.getDataArray(): JsonArray? {
        this?.asJsonObject
                ?.getAsJsonArray("data")
                ?.let { dataArray ->
                    return dataArray
                }

        return null
    }

}
