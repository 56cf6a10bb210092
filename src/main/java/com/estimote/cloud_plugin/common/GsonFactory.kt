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
        // anonymous class. Adding a deserializer means adding another registration here. The
        // configuring calls must come before the final call that produces the Gson.
        return GsonBuilder().a(`GsonFactory$createGson$1`().type, CloudMessageDeserializer())
                .a(`GsonFactory$createGson$2`().type, MeshIdDeserializer())
                .a(`GsonFactory$createGson$3`().type, CloudCommandsDeserializer())
                .a(`GsonFactory$createGson$4`().type, RequestStatusDeserializer())
                .a(`GsonFactory$createGson$5`().type, CloudMeshConfigsDeserializer())
                .a(`GsonFactory$createGson$6`().type, CloudMeshSettingsVersionDeserializer())
                .a(`GsonFactory$createGson$7`().type, ProximityAttachmentDeserializer())
                .c()
                .b()
                .d()
                .e()
    }
}
