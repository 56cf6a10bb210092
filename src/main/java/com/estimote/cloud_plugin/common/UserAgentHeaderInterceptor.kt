package com.estimote.cloud_plugin.common

import d.ab
import d.t
import d.z

class UserAgentHeaderInterceptor(private val userAgentProvider: CloudUserAgentProvider) : t {

    override fun intercept(chain: t.a_2): ab {
        return chain.a(buildHeader(chain))
    }


    /**
     * The provider builds the user agent string once and reuses it for every request.
     */
    private fun buildHeader(chain: t.a_2): z {
        return chain.a().e()
                .b("User-Agent", userAgentProvider.userAgent)
                .a()
    }
}
