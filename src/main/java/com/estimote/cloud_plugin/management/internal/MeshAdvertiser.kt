/*
 * Wraps an array of MeshData. Because it is an Array, the data class compares it by reference in
 * equals.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshAdvertiser(
        val mesh: Array<MeshData>)
