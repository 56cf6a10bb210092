/*
 * Composes the User-Agent string from the app name, device name, OS version and SDK details, and
 * computes it only once, on first read.
 */
package com.estimote.cloud_plugin.common

import android.content.Context
import android.os.Build

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo

import java.nio.charset.CharsetEncoder

private const val ESTIMOTE_CLOUD_API_VERSION = "4.12.0"

class CloudUserAgentProvider(private val context: Context,
                             private val sdkInfo: CloudSdkInfo,
                             private val asciiEncoder: CharsetEncoder) {

    /**
     * Example: app "Demo" on an "Acme X1" gives "Demo (Acme X1; Android <os>)
     * <sdkName>/<sdkVersionName> like EstimoteSDK/" followed by the constant.
     */
    val userAgent: String by lazy {
        applicationName + " (" + deviceName + "; Android " + sdkInfo.androidOsVersion + ") " +
                sdkInfo.sdkName + "/" + sdkInfo.sdkVersionName + " like EstimoteSDK/" + ESTIMOTE_CLOUD_API_VERSION
    }

    private val deviceName: String
        get() {
            // Avoids naming the maker twice: MODEL "Acme X1" with MANUFACTURER "Acme" stays "Acme
            // X1", while MODEL "X1" becomes "Acme X1". The check is case-sensitive.
            if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
                return Build.MODEL
            }
            return Build.MANUFACTURER + " " + Build.MODEL
        }

    // Falls back to the package name when the app label is missing or not plain ASCII
    private val applicationName: String
        get() {
            // labelRes is 0 when no label resource is set, and then getString is skipped.
            if (context.applicationInfo.labelRes != 0) {
                val name = context.getString(context.applicationInfo.labelRes)
                if (asciiEncoder.canEncode(name)) {
                    return name
                }
            }

            return context.packageName
        }
}
