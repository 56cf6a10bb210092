package com.estimote.cloud_plugin.common

import android.content.Context

private const val PREFERENCES_NAME = "estimote_cloud_plugin"
private const val AUTH_COOKIE_KEY = "auth_cookie"

/**
 * Keeps the Estimote Cloud auth cookie in the app's private shared preferences. When a cookie is
 * stored, AuthorizationHeaderInterceptor sends it instead of the Basic credentials.
 */
class SharedPreferencesProvider(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun hasAuthCookie(): Boolean = authCookie.isNotEmpty()

    /**
     * The stored cookie, or "" when there is none. Storing "" removes it.
     */
    var authCookie: String
        get() = preferences.getString(AUTH_COOKIE_KEY, null) ?: ""
        set(value) {
            if (value.isEmpty()) {
                preferences.edit().remove(AUTH_COOKIE_KEY).apply()
            } else {
                preferences.edit().putString(AUTH_COOKIE_KEY, value).apply()
            }
        }
}
