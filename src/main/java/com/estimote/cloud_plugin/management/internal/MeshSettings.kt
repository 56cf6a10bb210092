/*
 * Holds the mesh advertiser settings nested inside each MeshSettingsVersionUpdate request body.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshSettings(
    val advertisers: MeshAdvertiser
)
