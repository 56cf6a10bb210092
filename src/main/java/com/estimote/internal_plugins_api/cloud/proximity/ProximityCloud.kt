package com.estimote.internal_plugins_api.cloud.proximity

import io.reactivex.Single

/**
 * Proximity Cloud: the attachments (key/value data) that the account's devices carry.
 */
interface ProximityCloud {

    /**
     * Maps each device id to its attachment; devices without an attachment are left out.
     */
    fun getDeviceIdToProximityAttachmentMapping(): Single<Map<String, ProximityAttachment>>
}
