/*
 * Carries a mesh's message bytes and settings version, keyed by mesh id.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshMessage(val meshId: Long, val data: ByteArray, val settingsVersion: Long)
