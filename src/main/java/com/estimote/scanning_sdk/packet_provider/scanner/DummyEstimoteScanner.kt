/*
 * Implements EstimoteScanner with a scan that emits nothing and completes immediately, whatever
 * settings are passed.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

import io.reactivex.Observable
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

class DummyEstimoteScanner : EstimoteScanner {
    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> {
        return Observable.empty()
    }

}
