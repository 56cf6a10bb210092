/*
 * Sets the Accept header to JSON on every request, replacing any Accept value the request already
 * had.
 */
package com.estimote.cloud_plugin.common

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ContentTypeHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(buildHeader(chain))
    }

    private fun buildHeader(chain: Interceptor.Chain): Request {
        val request = chain.request()
        return request.newBuilder()
                .header("Accept", "application/json")
                .build()
    }
}
