package com.estimote.cloud_plugin.common

import com.a.a.a.a.g
import com.google.gson.Gson

import d.t
import d.w

import f.a.a.a_2
import f.l

class CloudApiFactory(
        private val gson: Gson,
        private val contentTypeHeader: ContentTypeHeaderInterceptor,
        private val userAgentHeader: UserAgentHeaderInterceptor,
        private val authorizationHeader: AuthorizationHeaderInterceptor
) {

    /**
     * Returns an implementation of endpointClass rooted at endpoint, built with the shared Gson
     * and the three header interceptors.
     */
    fun <T> createRestApiFactory(
            endpoint: String,
            endpointClass: Class<T>
    ): T {
        // Base URL, Gson converter, call adapter and the HTTP client with all header interceptors
        val restAdapter = l.a_2()
                .a(endpoint)
                .a(a_2.a(gson))
                .a(g.a())
                .a(getHttpClient(contentTypeHeader, userAgentHeader, authorizationHeader))
                .a()

        return restAdapter.a(endpointClass)
    }

    /**
     * Interceptors are handed to the builder one by one, in the order the arguments were passed.
     */
    private fun getHttpClient(vararg interceptors: t): w {
        val clientBuilder = w().t()
        for (interceptor in interceptors) {
            clientBuilder.a(interceptor)
        }

        return clientBuilder.a()
    }
}
