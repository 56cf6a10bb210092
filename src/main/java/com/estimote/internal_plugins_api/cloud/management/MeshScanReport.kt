package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.a.c_2

/**
 * Report lines sent with a settings version and collection time; only the first two fields carry
 * c_2 keys.
 */
data class MeshScanReport(@field:c_2(a = "settings_version") val settingsVersion: Int,
                          @field:c_2(a = "collected_at") val collectedAt: Long,
                          val report: List<String>)
