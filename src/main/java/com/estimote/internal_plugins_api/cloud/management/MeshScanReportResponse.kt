package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

/**
 * The cloud's answer to sendMeshScanReport: the id under which the report was stored and how many
 * report lines it holds.
 */
data class MeshScanReportResponse(val id: Long,
                                  @field:SerializedName(value = "lines_stored") val linesStored: Int)
