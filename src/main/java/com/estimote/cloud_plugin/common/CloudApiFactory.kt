/*
 * Builds Retrofit implementations of REST endpoint interfaces that parse JSON with the given Gson
 * and return RxJava 2 types. Every call goes through the Accept, User-Agent and authorization
 * interceptors.
 */
package com.estimote.cloud_plugin.common

import com.google.gson.Gson

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class CloudApiFactory(
        private val gson: Gson,
        private val contentTypeHeader: ContentTypeHeaderInterceptor,
        private val userAgentHeader: UserAgentHeaderInterceptor,
        private val authorizationHeader: AuthorizationHeaderInterceptor
) {

    /**
     * The endpoint must end with a slash or Retrofit's builder throws, and endpointClass must be
     * an interface.
     */
    fun <T> createRestApiFactory(
            endpoint: String,
            endpointClass: Class<T>
    ): T {
        // Base URL, Gson converter, call adapter and the HTTP client with all header interceptors
        val restAdapter = Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getHttpClient(contentTypeHeader, userAgentHeader, authorizationHeader))
                .build()

        // Each call builds its own OkHttpClient, so APIs created by separate calls share no
        // connection pool.
        return restAdapter.create(endpointClass)
    }

    private fun getHttpClient(vararg interceptors: Interceptor): OkHttpClient {
        val clientBuilder = OkHttpClient().newBuilder()
        // Interceptors run in the order passed: content type, then user agent, then authorization.
        for (interceptor in interceptors) {
            clientBuilder.addInterceptor(interceptor)
        }

        return clientBuilder.build()
    }
}
