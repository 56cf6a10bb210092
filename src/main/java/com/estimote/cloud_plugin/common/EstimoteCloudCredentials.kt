package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

import e.f_2

class EstimoteCloudCredentials(appId: String, appToken: String) : CloudCredentials {
    /**
     * The id and token are joined with a colon, then encoded and cached.
     */
    override val basicAuthorisation: String by lazy {
        f_2.a(appId + ":" + appToken).b()
    }
}
