/*
 * Holds command strings that ManagementCloud fetches for a device and confirms.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudCommands(val commands: List<String>)
