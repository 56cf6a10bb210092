package com.estimote.cloud_plugin.management.internal

import com.google.gson.a.c_2

/**
 * index defaults to 1, and settingsVersion is annotated with the name "settings_version".
 */
internal data class MeshData(
        val index: Int = 1,
        @c_2(a = "settings_version") val settingsVersion: Long)
