/*
 * Holds the SDK name, SDK version and Android version used to build the cloud user agent.
 */
package com.estimote.internal_plugins_api.cloud

data class CloudSdkInfo(val sdkVersionName: String,
                        val sdkName: String,
                        val androidOsVersion: String)
