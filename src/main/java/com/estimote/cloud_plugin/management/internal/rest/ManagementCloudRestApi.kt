package com.estimote.cloud_plugin.management.internal.rest

import c.b.b_2
import c.b.n

import com.estimote.cloud_plugin.management.internal.MeshSettingsVersionUpdate
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse

import f.b.a_2
import f.b.f_2
import f.b.o
import f.b.p
import f.b.s

/** Management cloud's REST API. */
internal interface ManagementCloudRestApi {
    /** Fetches list of known (accessible with current credentials) Estimote Meshes.
     *
     * This method call to "v2/mesh".
     */
    @f_2(a = "v2/mesh")
    fun getMeshesList(): n<CloudMeshConfigs>

    /** Gets [CloudMeshSettingsVersion] of required Cloud mesh by its [meshId]
     *
     * This method call to "v3/mesh/meshId/message_buffer".
     * @param meshId ID of fetched mesh.
     */
    @f_2(a = "v3/mesh/{mesh_id}/message_buffer")
    fun getMeshSettingsVersion(@s(a = "mesh_id") meshId: Long): n<CloudMeshSettingsVersion>

    /** Get Cloud message queue.
     *
     * This method call to "v3/mesh/meshId/message_buffer".
     * @param meshId ID of fetched mesh.
     */
    @f_2(a = "v3/mesh/{mesh_id}/message_buffer")
    fun getMeshMessage(@s(a = "mesh_id") meshId: Long): n<CloudMeshMessageBody>

    /** Confirms that [BufferConfirmationMessage.messageId] was downloaded successfully.
     *
     * This method call to "v3/mesh/meshId/message_buffer".
     * @param meshId ID of fetched mesh.
     * @param [confirmation] message to be confirmed.
     */
    @p(a = "v3/mesh/{mesh_id}/message_buffer")
    fun putMeshMessageBuffer(@s(a = "mesh_id") meshId: Long, @a_2 confirmation: BufferConfirmationMessage): b_2

    /** Gets Cloud commands for particular device.
     *
     * This method call to "v3/devices/deviceId/commands".
     *
     * @param id Target device Id.
     */
    @f_2(a = "v3/devices/{id}/commands")
    fun getCommandsForDevice(@s(a = "id") id: String): n<CloudCommands>

    /** Consume Cloud Commands and send confirmation to Cloud.
     *
     * This method call to "v3/devices/deviceId/commands/confirm".
     *
     * @param id Target device Id.
     * @param [commands] Commands which was been downloaded.
     */
    @o(a = "v3/devices/{id}/commands/confirm")
    fun confirmCommands(@s(a = "id") id: String,
        @a_2 commands: CloudCommands): b_2

    /** Confirm received [MeshSettingsConfirmationRequest]. It will send status of applying
     * identifier's settings.
     *
     * @param [wrapper] list of confirmation requests.
     */
    @o(a = "v2/mesh/confirm")
    fun confirmMeshSettings(@a_2 wrapper: List<MeshSettingsConfirmationRequest>):
        n<MeshSettingsConfirmationResponse>

    /**
     * Delete previously dispatched commands.
     *
     * @param [id] Target device Id.
     */
    @f.b.b_2(a = "v3/devices/{id}/commands")
    fun deleteCommands(@s(a = "id") id: String): b_2

    /**
     * Gets the mesh configuration Id for particular device.
     *
     * @param [deviceId] Target device Id.
     */
    @f_2(a = "v3/devices/{id}")
    fun getDeviceMeshId(@s(a = "id") deviceId: String): n<MeshId>

    /**
     * Updates the mesh settings for particular device.
     *
     * @param [id] Target device Id.
     * @param [settingsVersionWrapper] body with identifier and mesh settings.
     */
    @o(a = "/v3/devices/{id}")
    fun updateSettingsVersion(@s(a = "id") id: String, @a_2 settingsVersionWrapper: MeshSettingsVersionUpdate):
        n<ManagementCloud.RequestStatus>

    /**
     * Send Mesh Scan Report request.
     * @param [scanReport] report to be sent.
     */
    @o(a = "v3/asset_tracking/reports")
    fun sendMeshScanReport(@a_2 scanReport: MeshScanReport):
            n<MeshScanReportResponse>
}
