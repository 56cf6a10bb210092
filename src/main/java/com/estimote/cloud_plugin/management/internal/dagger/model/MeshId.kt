/*
 * Response of getDeviceMeshId; meshId is nullable, so callers must handle a missing value.
 */
package com.estimote.cloud_plugin.management.internal.dagger.model

internal data class MeshId (
    val meshId: Long?
)
