package com.estimote.internal_plugins_api.cloud.management

import c.b.b_2
import c.b.n

/**
 * Queries return n of a result, while putMeshMessageBuffer, confirmCommands and deleteCommands
 * return b_2, which carries no value.
 */
interface ManagementCloud {

    enum class RequestStatus {
        COMPLETE
    }

    fun getMeshesList(): n<List<CloudMeshConfig>>

    /**
     * Both offset and cloudMessage may be null.
     */
    fun updateSettingsVersion(offset: String?, cloudMessage: CloudMeshMessage?): n<CloudMeshMessage>

    fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): b_2

    fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>): n<MeshSettingsConfirmationResponse>

    fun getMeshSettingsVersion(meshId: Long): n<CloudMeshSettingsVersion>

    fun sendMeshScanReport(meshScanReport: MeshScanReport): n<MeshScanReportResponse>

    fun getMeshMessageForDevice(deviceId: CloudDeviceId): n<CloudMeshMessage>

    fun getCommandsForDevice(deviceId: CloudDeviceId): n<CloudCommands>

    fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): b_2

    fun deleteCommands(deviceId: CloudDeviceId): b_2
}
