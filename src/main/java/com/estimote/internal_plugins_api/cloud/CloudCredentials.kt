package com.estimote.internal_plugins_api.cloud

/**
 * Credentials of an Estimote Cloud app, sent by AuthorizationHeaderInterceptor as
 * "Authorization: Basic <basicAuthorisation>".
 */
interface CloudCredentials {
    /** Base64 of "appId:appToken". */
    val basicAuthorisation: String
}
