/*
 * Implements ManagementCloud by passing each call to ManagementCloudRestApi. Each result is
 * wrapped so its work subscribes on the RxJava io scheduler and its results arrive on the Android
 * main thread. Most methods are single pass-throughs. getMeshMessageForDevice chains several
 * steps: it fetches the device's mesh id, stops if none is set, fetches that mesh's message, and
 * stops again if the message is empty. Message buffers are hex-encoded before they are uploaded.
 */
package com.estimote.cloud_plugin.management.internal

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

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

internal class EstimoteManagementCloud(
        private val restApiManagement: ManagementCloudRestApi
) : ManagementCloud {

    private val HEX_CHARS = "0123456789abcdef".toCharArray()

    /**
     * An empty completion with no onNext means there is either no mesh or no message, and this
     * stream does not say which.
     */
    override fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage> {
        return getMeshIdForDevice(deviceId)
                .completeIfThereIsNoMeshConfigured()
                .mapToMeshMessage()
                .completeIfThereIsNoMessageForDevice()
                .executeInBackground()
                .notifyOnMainThread()
    }

    override fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage> {
        // The update is built from the message's own settingsVersion, so it records the version
        // that came with that message.
        val meshSettingsVersionUpdate = MeshSettingsVersionUpdateFactory().create(
                deviceId = deviceId,
                meshSettingsVersion = cloudMessage.settingsVersion)

        // The REST response is dropped and the original cloudMessage is emitted again, so callers
        // can keep chaining on the same message.
        return restApiManagement.updateSettingsVersion(deviceId, meshSettingsVersionUpdate)
                .map { cloudMessage }
                .executeInBackground()
                .notifyOnMainThread()
    }

    override fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable {
        // For example, data bytes 0x0A and 0xFF are sent as "0aff".
        val bufferConfirmationMessage = BufferConfirmationMessage(
                messageBuffer = cloudMessage.data.toHexString()
        )

        return restApiManagement.putMeshMessageBuffer(meshId = cloudMessage.meshId, confirmation = bufferConfirmationMessage)
                .executeInBackground()
                .notifyOnMainThread()
    }

    override fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands> =
            restApiManagement.getCommandsForDevice(deviceId.id)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun deleteCommands(deviceId: CloudDeviceId): Completable =
            restApiManagement.deleteCommands(deviceId.id)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable =
            restApiManagement.confirmCommands(deviceId.id, cloudCommands)
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * Unwraps the deserialized CloudMeshConfigs into its plain list.
     */
    override fun getMeshesList(): Observable<List<CloudMeshConfig>> =
            restApiManagement.getMeshesList()
                    .map { it.cloudMeshConfigs }
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> =
            restApiManagement.getMeshSettingsVersion(meshId)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse> =
            restApiManagement.confirmMeshSettings(confirmationRequests)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse> =
            restApiManagement.sendMeshScanReport(meshScanReport)
                    .executeInBackground()
                    .notifyOnMainThread()

    private fun getMeshIdForDevice(id: CloudDeviceId): Observable<MeshId> = restApiManagement.getDeviceMeshId(id.id)

    // Completes without a value when the device has no mesh (missing or zero id)
    private fun Observable<MeshId>.completeIfThereIsNoMeshConfigured(): Observable<MeshId> = flatMapMaybe { meshId ->
        Maybe.create(MaybeOnSubscribe<MeshId> { emitter ->
            if (meshId.meshId == null || meshId.meshId == 0L)
                // Completing here drops the element, so mapToMeshMessage only receives ids that
                // are not null, and its !! depends on that.
                emitter.onComplete()
            else
                emitter.onSuccess(meshId)
        })
    }

    /**
     * flatMap merges the inner message requests. The !! is only reached after the earlier step has
     * filtered out null and zero ids.
     */
    private fun Observable<MeshId>.mapToMeshMessage(): Observable<CloudMeshMessage> = flatMap { meshId ->
        restApiManagement.getMeshMessage(meshId.meshId!!)
                .map { meshMessage ->
                    CloudMeshMessage(
                            meshId = meshId.meshId!!,
                            data = meshMessage.data,
                            settingsVersion = meshMessage.settingsVersion)
                }
    }

    // Completes without a value when the message carries no data
    private fun Observable<CloudMeshMessage>.completeIfThereIsNoMessageForDevice(): Observable<CloudMeshMessage> = flatMapMaybe { message ->
        Maybe.create(MaybeOnSubscribe<CloudMeshMessage> { emitter ->
            if (message.data.isEmpty())
                // Dropping the message here keeps callers from receiving a message with no bytes
                // to forward.
                emitter.onComplete()
            else
                emitter.onSuccess(message)
        })
    }

    /**
     * subscribeOn moves the upstream subscription, including the REST call, onto the io scheduler
     * wherever it sits in the chain.
     */
    private fun <T> Observable<T>.executeInBackground(): Observable<T> = subscribeOn(Schedulers.io())

    private fun Completable.executeInBackground(): Completable = subscribeOn(Schedulers.io())

    // observeOn with the default buffer size
    private fun <T> Observable<T>.notifyOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

    /**
     * Completion and errors are delivered on the main thread, matching the Observable version.
     */
    private fun Completable.notifyOnMainThread(): Completable = observeOn(AndroidSchedulers.mainThread())

    /**
     * Builds the string by repeated concatenation, with two lowercase hex digits per byte, high
     * nibble first.
     */
    fun ByteArray.toHexString(): String {
        var s = ""
        forEach {
            // toInt sign-extends negative bytes, so -1 becomes 0xFFFFFFFF. Both masks below keep
            // only the low eight bits, so each index stays in 0..15.
            val exTemp = it.toInt()

            // Kotlin infix functions share one precedence and apply left to right, so this is
            // (exTemp and 0xF0) ushr 4. For 0xAB that gives 0xA0, then 0x0A, which is 'a'.
            s += HEX_CHARS[exTemp and 0xF0 ushr 4]
            // For 0xAB, masking with 0x0F gives 0x0B, which is 'b'.
            s += HEX_CHARS[exTemp and 0x0F]
        }
        return s
    }
}
