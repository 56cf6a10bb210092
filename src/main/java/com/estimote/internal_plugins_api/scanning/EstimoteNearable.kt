package com.estimote.internal_plugins_api.scanning

/**
 * One Estimote Nearable (sticker) seen in a scan: its identifier, its temperature in degrees
 * Celsius and the signal strength it was received with.
 */
data class EstimoteNearable(val deviceId: String,
                            val temperature: Double,
                            val rssi: Int)
