/*
 * Wraps a device id string passed to ManagementCloud's per-device calls.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudDeviceId(val id: String)
