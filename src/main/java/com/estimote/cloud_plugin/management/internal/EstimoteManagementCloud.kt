package com.estimote.cloud_plugin.management.internal

import c.b.b_2
import c.b.i_2
import c.b.i.a_2
import c.b.l
import c.b.n

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse

class EstimoteManagementCloud(
        private val restApiManagement: ManagementCloudRestApi
) : ManagementCloud {

    /**
     * Lowercase hex digits, indexed by a value from 0 to 15.
     */
    private val HEX_CHARS = "0123456789abcdef".toCharArray()

    override fun getMeshMessageForDevice(deviceId: CloudDeviceId): n<CloudMeshMessage> {
        // The order matters. The mesh id is checked before mapToMeshMessage dereferences it with
        // !!, and the empty-data check runs on the fetched message. Either check ends the stream
        // without emitting anything.
        return getMeshIdForDevice(deviceId)
                .completeIfThereIsNoMeshConfigured()
                .mapToMeshMessage()
                .completeIfThereIsNoMessageForDevice()
                .executeInBackground()
                .notifyOnMainThread()
    }

    override fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): n<CloudMeshMessage> {
        val meshSettingsVersionUpdate = MeshSettingsVersionUpdateFactory().create(
                deviceId = deviceId,
                meshSettingsVersion = cloudMessage.settingsVersion)

        // Emits the caller's cloudMessage, not the server reply, and only once the update
        // succeeds.
        return restApiManagement.updateSettingsVersion(deviceId, meshSettingsVersionUpdate)
                .f { cloudMessage }
                .executeInBackground()
                .notifyOnMainThread()
    }

    override fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): b_2 {
        // The payload is the message data as lowercase hex, two characters per byte.
        val bufferConfirmationMessage = BufferConfirmationMessage(
                messageStatus = cloudMessage.data.toHexString()
        )

        return restApiManagement.putMeshMessageBuffer(meshId = cloudMessage.meshId, message = bufferConfirmationMessage)
                .executeInBackground()
                .notifyOnMainThread()
    }

    override fun getCommandsForDevice(deviceId: CloudDeviceId): n<CloudCommands> =
            restApiManagement.getCommandsForDevice(deviceId.id)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun deleteCommands(deviceId: CloudDeviceId): b_2 =
            restApiManagement.deleteCommands(deviceId.id)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): b_2 =
            restApiManagement.confirmCommands(deviceId.id, cloudCommands)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun getMeshesList(): n<List<CloudMeshConfig>> =
            restApiManagement.getMeshesList()
                    .f { it.cloudMeshConfigs }
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun getMeshSettingsVersion(meshId: Long): n<CloudMeshSettingsVersion> =
            restApiManagement.getMeshSettingsVersion(meshId)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>): n<MeshSettingsConfirmationResponse> =
            restApiManagement.confirmMeshSettings(confirmationRequests)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun sendMeshScanReport(meshScanReport: MeshScanReport): n<MeshScanReportResponse> =
            restApiManagement.sendMeshScanReport(meshScanReport)
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * Emits the raw id, which can be null or zero. Callers filter it through
     * completeIfThereIsNoMeshConfigured.
     */
    private fun getMeshIdForDevice(id: CloudDeviceId): n<MeshId> = restApiManagement.getDeviceMeshId(id.id)

    // Completes without a value when the device has no mesh (missing or zero id)
    private fun n<MeshId>.completeIfThereIsNoMeshConfigured(): n<MeshId> = d { meshId ->
        i_2.a(l<MeshId> { emitter ->
            if (meshId.meshId == null || meshId.meshId == 0L)
                emitter.a()
            else
                emitter.a(meshId)
        })
    }

    /**
     * The !! depends on completeIfThereIsNoMeshConfigured running first. Without that step, a
     * device with no mesh id would throw here.
     */
    private fun n<MeshId>.mapToMeshMessage(): n<CloudMeshMessage> = a { meshId ->
        restApiManagement.getMeshMessage(meshId.meshId!!)
                .f { meshMessage ->
                    CloudMeshMessage(
                            meshId = meshId.meshId!!,
                            data = meshMessage.data,
                            settingsVersion = meshMessage.settingsVersion)
                }
    }

    // Completes without a value when the message carries no data
    private fun n<CloudMeshMessage>.completeIfThereIsNoMessageForDevice(): n<CloudMeshMessage> = d { message ->
        i_2.a(l<CloudMeshMessage> { emitter ->
            if (message.data.isEmpty())
                emitter.a()
            else
                emitter.a(message)
        })
    }

    private fun <T> n<T>.executeInBackground(): n<T> = a(a_2.b())

    // subscribeOn(Schedulers.io()) for a Completable
    private fun b_2.executeInBackground(): b_2 {
        val scheduler = a_2.b()
        c.b.e.b.b_2.a(scheduler, "scheduler is null")
        return c.b.h.a_2.a(c.b.e.e.a.e_2(this, scheduler))
    }

    // observeOn(AndroidSchedulers.mainThread()) with the default buffer size
    private fun <T> n<T>.notifyOnMainThread(): n<T> {
        val scheduler = c.b.a.b.a_2.a()
        val bufferSize = n.b()
        c.b.e.b.b_2.a(scheduler, "scheduler is null")
        c.b.e.b.b_2.a(bufferSize, "bufferSize")
        return c.b.h.a_2.a(c.b.e.e.d.r(this, scheduler, false, bufferSize))
    }

    private fun b_2.notifyOnMainThread(): b_2 = a(c.b.a.b.a_2.a())

    /**
     * Example: the bytes 0x0A and 0xFF become "0aff", and an empty array gives "".
     */
    fun ByteArray.toHexString(): String {
        var s = ""
        forEach {
            val exTemp = it.toInt()

            // Infix calls bind left to right, so this is (exTemp and 0xF0) ushr 4. Masking first
            // keeps sign-extended negative bytes in range, for example -1 gives 15.
            s += HEX_CHARS[exTemp and 0xF0 ushr 4]
            s += HEX_CHARS[exTemp and 0x0F]
        }
        return s
    }
}
