/*
 * Holds the Base64 of the UTF-8 text "appId:appToken", encoded once on first use, without the
 * "Basic " prefix.
 */
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

import okio.ByteString

class EstimoteCloudCredentials(appId: String, appToken: String) : CloudCredentials {
    override val basicAuthorisation: String by lazy {
        ByteString.encodeUtf8(appId + ":" + appToken).base64()
    }
}
