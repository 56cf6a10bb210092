/*
 * Stamps each request with the User-Agent built by CloudUserAgentProvider and replaces any value
 * set earlier.
 */
package com.estimote.cloud_plugin.common

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentHeaderInterceptor(private val userAgentProvider: CloudUserAgentProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(buildHeader(chain))
    }


    private fun buildHeader(chain: Interceptor.Chain): Request {
        // The provider computes the string on first use, so every request gets the same value.
        return chain.request().newBuilder()
                .header("User-Agent", userAgentProvider.userAgent)
                .build()
    }
}
