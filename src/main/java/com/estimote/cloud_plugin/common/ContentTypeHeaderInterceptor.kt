package com.estimote.cloud_plugin.common

import d.ab
import d.t
import d.z

class ContentTypeHeaderInterceptor : t {

    /**
     * Each request passing through gets an Accept header asking for JSON.
     */
    override fun intercept(chain: t.a_2): ab {
        return chain.a(buildHeader(chain))
    }

    private fun buildHeader(chain: t.a_2): z {
        val request = chain.a()
        return request.e()
                .b("Accept", "application/json")
                .a()
    }
}
