/*
 * Nearable scan launcher whose only own logic is building NearableScanSettings from the launcher's
 * powerMode. Scanning itself goes through the ScanUseCase handed to BaseScanLauncher.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.NearableScanSettings

/**
 * Scan launcher implementation used for scanning for Estimote Nearables using [BluetoothScanner] API
 *
 * @see BluetoothScanner
 */
class SimpleEstimoteNearableScanLauncher(
    useCase: ScanUseCase<in NearableScanSettings, out EstimoteNearable>
) : BaseScanLauncher<NearableScanSettings, EstimoteNearable, SimpleEstimoteNearableScanLauncher>(
    useCase
), BluetoothScanner.EstimoteNearablesScanLauncher {

    /**
     * A receiver lambda rather than a stored value, so powerMode is read when the lambda is
     * invoked and picks up changes made after construction.
     */
    override val buildSettings: SimpleEstimoteNearableScanLauncher.() -> NearableScanSettings =
        { NearableScanSettings(powerMode) }

}
