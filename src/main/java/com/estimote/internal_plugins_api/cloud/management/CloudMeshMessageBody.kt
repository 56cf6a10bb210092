/*
 * Holds the same bytes and settings version as CloudMeshMessage, without mesh id.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshMessageBody(val data: ByteArray, val settingsVersion: Long)
