/*
 * Holds the success and error strings that ManagementCloud.confirmMeshSettings emits.
 */
package com.estimote.internal_plugins_api.cloud.management

data class MeshSettingsConfirmationResponse(val successes: List<String>, val errors: List<String>)
