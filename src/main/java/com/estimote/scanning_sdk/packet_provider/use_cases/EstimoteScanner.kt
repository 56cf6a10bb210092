package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import io.reactivex.Observable

/**
 * A Bluetooth LE scanner: scanning with the given settings, it emits the raw results it receives.
 */
interface EstimoteScanner {
    fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult>
}
