/*
 * Pairs a mesh id with device id strings; getMeshesList emits these.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshConfig(val meshId: Long, val deviceIds: List<String>)
