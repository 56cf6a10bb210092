package com.estimote.cloud_plugin.proximity.rest

import io.reactivex.Single
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import retrofit2.http.GET

internal interface ProximityCloudRestApi {

    /**
     * One request returns attachments for all devices at once; nothing is filtered per device
     * here.
     */
    @GET(value = "v2/devices/")
    fun getProximityAttachmentsForAllDevices(): Single<List<ProximityAttachment>>
}
