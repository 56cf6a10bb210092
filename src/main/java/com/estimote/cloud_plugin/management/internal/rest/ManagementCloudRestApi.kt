package com.estimote.cloud_plugin.management.internal.rest

import io.reactivex.Completable
import io.reactivex.Observable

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

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** Management cloud's REST API. */
internal interface ManagementCloudRestApi {
    /** Fetches list of known (accessible with current credentials) Estimote Meshes.
     *
     * This method call to "v2/mesh".
     */
    @GET(value = "v2/mesh")
    fun getMeshesList(): Observable<CloudMeshConfigs>

    /** Gets [CloudMeshSettingsVersion] of required Cloud mesh by its [meshId]
     *
     * This method call to "v3/mesh/meshId/message_buffer".
     * @param meshId ID of fetched mesh.
     */
    @GET(value = "v3/mesh/{mesh_id}/message_buffer")
    fun getMeshSettingsVersion(@Path(value = "mesh_id") meshId: Long): Observable<CloudMeshSettingsVersion>

    /** Get Cloud message queue.
     *
     * This method call to "v3/mesh/meshId/message_buffer".
     * @param meshId ID of fetched mesh.
     */
    @GET(value = "v3/mesh/{mesh_id}/message_buffer")
    fun getMeshMessage(@Path(value = "mesh_id") meshId: Long): Observable<CloudMeshMessageBody>

    /** Confirms that [BufferConfirmationMessage.messageId] was downloaded successfully.
     *
     * This method call to "v3/mesh/meshId/message_buffer".
     * @param meshId ID of fetched mesh.
     * @param [confirmation] message to be confirmed.
     */
    @PUT(value = "v3/mesh/{mesh_id}/message_buffer")
    fun putMeshMessageBuffer(@Path(value = "mesh_id") meshId: Long, @Body confirmation: BufferConfirmationMessage): Completable

    /** Gets Cloud commands for particular device.
     *
     * This method call to "v3/devices/deviceId/commands".
     *
     * @param id Target device Id.
     */
    @GET(value = "v3/devices/{id}/commands")
    fun getCommandsForDevice(@Path(value = "id") id: String): Observable<CloudCommands>

    /** Consume Cloud Commands and send confirmation to Cloud.
     *
     * This method call to "v3/devices/deviceId/commands/confirm".
     *
     * @param id Target device Id.
     * @param [commands] Commands which was been downloaded.
     */
    @POST(value = "v3/devices/{id}/commands/confirm")
    fun confirmCommands(@Path(value = "id") id: String,
        @Body commands: CloudCommands): Completable

    /** Confirm received [MeshSettingsConfirmationRequest]. It will send status of applying
     * identifier's settings.
     *
     * @param [wrapper] list of confirmation requests.
     */
    @POST(value = "v2/mesh/confirm")
    fun confirmMeshSettings(@Body wrapper: List<MeshSettingsConfirmationRequest>):
        Observable<MeshSettingsConfirmationResponse>

    /**
     * Delete previously dispatched commands.
     *
     * @param [id] Target device Id.
     */
    @DELETE(value = "v3/devices/{id}/commands")
    fun deleteCommands(@Path(value = "id") id: String): Completable

    /**
     * Gets the mesh configuration Id for particular device.
     *
     * @param [deviceId] Target device Id.
     */
    @GET(value = "v3/devices/{id}")
    fun getDeviceMeshId(@Path(value = "id") deviceId: String): Observable<MeshId>

    /**
     * Updates the mesh settings for particular device.
     *
     * @param [id] Target device Id.
     * @param [settingsVersionWrapper] body with identifier and mesh settings.
     */
    @POST(value = "v3/devices/{id}")
    fun updateSettingsVersion(@Path(value = "id") id: String, @Body settingsVersionWrapper: MeshSettingsVersionUpdate):
        Observable<ManagementCloud.RequestStatus>

    /**
     * Send Mesh Scan Report request.
     * @param [scanReport] report to be sent.
     */
    @POST(value = "v3/asset_tracking/reports")
    fun sendMeshScanReport(@Body scanReport: MeshScanReport):
            Observable<MeshScanReportResponse>
}
