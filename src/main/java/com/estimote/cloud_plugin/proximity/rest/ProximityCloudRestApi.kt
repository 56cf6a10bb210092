package com.estimote.cloud_plugin.proximity.rest

import c.b.s
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import f.b.f_2

internal interface ProximityCloudRestApi {

    /**
     * One request returns attachments for all devices at once; nothing is filtered per device
     * here.
     */
    @f_2(a = "v2/devices/")
    fun getProximityAttachmentsForAllDevices(): s<List<ProximityAttachment>>
}
