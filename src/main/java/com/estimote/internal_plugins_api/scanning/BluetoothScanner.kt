package com.estimote.internal_plugins_api.scanning

import io.reactivex.Observable

/**
 * The Bluetooth scanner's launchers: each one starts one kind of scan.
 */
interface BluetoothScanner {

    /**
     * Starts a scan for Estimote Nearables.
     */
    interface EstimoteNearablesScanLauncher {
        /** The stream of nearables seen; scanning goes on until it is disposed. */
        fun start(): Observable<EstimoteNearable>
    }
}
