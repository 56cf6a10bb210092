package com.estimote.cloud_plugin.management.internal

/**
 * Builds the body of updateSettingsVersion: the device's first mesh advertiser set to the new
 * settings version.
 */
internal class MeshSettingsVersionUpdateFactory {

    fun create(deviceId: String, meshSettingsVersion: Long): MeshSettingsVersionUpdate =
            MeshSettingsVersionUpdate(
                    identifier = deviceId,
                    settings = MeshSettings(MeshAdvertiser(arrayOf(MeshData(settingsVersion = meshSettingsVersion)))))
}
