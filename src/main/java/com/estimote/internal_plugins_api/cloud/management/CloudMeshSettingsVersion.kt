/*
 * Holds an Int settings version, which getMeshSettingsVersion emits for one mesh.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshSettingsVersion(val settingsVersion: Int)
