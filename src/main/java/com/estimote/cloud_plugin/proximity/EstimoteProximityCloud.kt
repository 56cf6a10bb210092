/*
 * Implements ProximityCloud by fetching every device's proximity attachment from the REST API and
 * turning the list into a map keyed by device id. The Single first drops entries with an empty
 * deviceId, then entries without an attachment, before associateBy builds the map. The work is
 * subscribed on the io scheduler, and results are delivered on the Android main thread.
 */
package com.estimote.cloud_plugin.proximity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud

internal class EstimoteProximityCloud(
        private val proximityCloudRestApi: ProximityCloudRestApi
) : ProximityCloud {

    override fun getDeviceIdToProximityAttachmentMapping(): Single<Map<String, ProximityAttachment>> {
        return proximityCloudRestApi.getProximityAttachmentsForAllDevices()
                .filterInvalidIdentifiers()
                .filterNullAttachments()
                .proximityAttachmentsToMap()
                .executeInBackground()
                .notifyOnMainThread()
    }

    /**
     * associateBy keeps the last entry for a repeated deviceId, so two entries for "a" leave only
     * the later one.
     */
    private fun Single<List<ProximityAttachment>>.proximityAttachmentsToMap(): Single<Map<String, ProximityAttachment>> {
        return this.map { list ->
            list.associateBy { it.deviceId }
        }
    }

    private fun Single<List<ProximityAttachment>>.filterInvalidIdentifiers(): Single<List<ProximityAttachment>> {
        return this.map { list ->
            list.filterTo(ArrayList()) {
                it.deviceId.isNotEmpty()
            }
        }
    }

    private fun Single<List<ProximityAttachment>>.filterNullAttachments(): Single<List<ProximityAttachment>> {
        return this.map { list ->
            list.filterTo(ArrayList()) {
                it.hasAttachment()
            }
        }
    }

    /**
     * subscribeOn acts on the whole upstream chain wherever it sits, so the REST call and the
     * mapping steps run on io.
     */
    private fun <T> Single<T>.executeInBackground(): Single<T> {
        return this.subscribeOn(Schedulers.io())
    }

    /**
     * observeOn moves only what follows it, so subscribers get success or error on the main
     * thread. Placing it after the mapping keeps that work off the main thread.
     */
    private fun <T> Single<T>.notifyOnMainThread(): Single<T> {
        return this.observeOn(AndroidSchedulers.mainThread())
    }
}
