package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

import d.ab
import d.t
import d.z

class AuthorizationHeaderInterceptor(
        private val sharedPreferencesProvider: SharedPreferencesProvider,
        private val cloudCredentials: CloudCredentials) : t {

    override fun intercept(chain: t.a_2): ab {
        // A stored auth cookie wins; Basic credentials go out only when no cookie is stored, so
        // each request gets either Cookie or Authorization from here, never both.
        if (sharedPreferencesProvider.hasAuthCookie()) {
            return chain.a(buildCookieHeader(chain))
        } else {
            return chain.a(buildBasicAuthHeader(chain))
        }
    }

    private fun buildCookieHeader(chain: t.a_2): z {
        val request = chain.a()
        return request.e()
                .b("Cookie", sharedPreferencesProvider.authCookie)
                .a()
    }

    private fun buildBasicAuthHeader(chain: t.a_2): z {
        val request = chain.a()
        return request.e()
                .b("Authorization", "Basic " + cloudCredentials.basicAuthorisation)
                .a()
    }
}
