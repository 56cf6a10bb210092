/*
 * Pairs an index, which defaults to 1, with a settings version that Gson names settings_version.
 */
package com.estimote.cloud_plugin.management.internal

import com.google.gson.annotations.SerializedName

internal data class MeshData(
        val index: Int = 1,
        @SerializedName(value = "settings_version") val settingsVersion: Long)
