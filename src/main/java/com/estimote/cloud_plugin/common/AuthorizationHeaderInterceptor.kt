/*
 * Adds credentials to every outgoing request, choosing for each request between a stored cookie
 * and HTTP Basic authorization.
 */
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthorizationHeaderInterceptor(
        private val sharedPreferencesProvider: SharedPreferencesProvider,
        private val cloudCredentials: CloudCredentials) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The cookie check runs on each request, so a cookie stored later replaces Basic auth
        // without the client being rebuilt.
        if (sharedPreferencesProvider.hasAuthCookie()) {
            return chain.proceed(buildCookieHeader(chain))
        } else {
            return chain.proceed(buildBasicAuthHeader(chain))
        }
    }

    private fun buildCookieHeader(chain: Interceptor.Chain): Request {
        val request = chain.request()
        return request.newBuilder()
                .header("Cookie", sharedPreferencesProvider.authCookie)
                .build()
    }

    /**
     * header() replaces any Authorization header the request already had, so only one Basic
     * credential is sent.
     */
    private fun buildBasicAuthHeader(chain: Interceptor.Chain): Request {
        val request = chain.request()
        return request.newBuilder()
                .header("Authorization", "Basic " + cloudCredentials.basicAuthorisation)
                .build()
    }
}
