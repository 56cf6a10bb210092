package com.estimote.scanning_sdk.packet_provider.scanner

/**
 * One advertisement received: the sender's MAC address, the signal strength and the raw
 * advertisement bytes.
 */
class EstimoteScanResult(val macAddress: String,
                         val rssi: Int,
                         val scanRecord: ByteArray)
