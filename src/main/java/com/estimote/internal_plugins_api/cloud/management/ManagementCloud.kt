package com.estimote.internal_plugins_api.cloud.management

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Queries return an Observable of a result, while putMeshMessageBuffer, confirmCommands and
 * deleteCommands return a Completable, which carries no value.
 */
interface ManagementCloud {

    enum class RequestStatus {
        COMPLETE
    }

    fun getMeshesList(): Observable<List<CloudMeshConfig>>

    /**
     * Sets the mesh settings version of deviceId to cloudMessage's, then emits cloudMessage.
     */
    fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage>

    fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable

    fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse>

    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>

    fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>

    fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage>

    fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands>

    fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable

    fun deleteCommands(deviceId: CloudDeviceId): Completable
}
