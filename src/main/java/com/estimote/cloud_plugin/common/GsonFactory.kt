package com.estimote.cloud_plugin.common

import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudCommandsDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudMeshSettingsVersionDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudMessageDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.MeshIdDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.RequestStatusDeserializer
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonFactory {

    fun createGson(): Gson {
        // Each of the seven deserializers is registered under the type taken from its own
        // TypeToken class (GsonFactoryTypeTokens.kt). Adding a deserializer means adding another registration here. The
        // configuring calls must come before the final call that produces the Gson.
        return GsonBuilder().registerTypeAdapter(`GsonFactory$createGson$1`().type, CloudMessageDeserializer())
                .registerTypeAdapter(`GsonFactory$createGson$2`().type, MeshIdDeserializer())
                .registerTypeAdapter(`GsonFactory$createGson$3`().type, CloudCommandsDeserializer())
                .registerTypeAdapter(`GsonFactory$createGson$4`().type, RequestStatusDeserializer())
                .registerTypeAdapter(`GsonFactory$createGson$5`().type, CloudMeshConfigsDeserializer())
                .registerTypeAdapter(`GsonFactory$createGson$6`().type, CloudMeshSettingsVersionDeserializer())
                .registerTypeAdapter(`GsonFactory$createGson$7`().type, ProximityAttachmentDeserializer())
                .setLenient()
                .serializeNulls()
                .disableHtmlEscaping()
                .create()
    }
}
