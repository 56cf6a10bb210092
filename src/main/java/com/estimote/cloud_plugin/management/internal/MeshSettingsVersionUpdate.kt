/*
 * Pairs an identifier with mesh settings to form the body that updateSettingsVersion posts.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshSettingsVersionUpdate(
    val identifier: String,
    val settings: MeshSettings
)
