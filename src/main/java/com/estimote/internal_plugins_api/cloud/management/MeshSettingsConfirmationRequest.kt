/*
 * Pairs an identifier with a settings version; only the version has a SerializedName key,
 * "settings_version".
 */
package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

data class MeshSettingsConfirmationRequest(val identifier: String, @field:SerializedName(value = "settings_version") val settingsVersion: Int)
