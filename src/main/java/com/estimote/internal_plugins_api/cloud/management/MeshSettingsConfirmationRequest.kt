package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.a.c_2

/**
 * Pairs an identifier with the settings version to confirm; confirmMeshSettings takes a list of
 * these.
 */
data class MeshSettingsConfirmationRequest(val identifier: String, @field:c_2(a = "settings_version") val settingsVersion: Int)
