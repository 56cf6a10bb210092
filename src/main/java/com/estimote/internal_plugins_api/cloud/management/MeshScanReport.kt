package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

/**
 * Report lines sent with a settings version and collection time; only the first two fields carry
 * SerializedName keys.
 */
data class MeshScanReport(@field:SerializedName(value = "settings_version") val settingsVersion: Int,
                          @field:SerializedName(value = "collected_at") val collectedAt: Long,
                          val report: List<String>)
