/*
 * Maps each kind of Estimote scan settings to an Android BLE ScanSettings, acting as a visitor
 * over the settings types. Every visit method ignores everything but the power mode and delegates
 * to one shared builder. As a result, all nine settings kinds produce identical ScanSettings for
 * the same mode. The when is exhaustive over the three power modes, so adding a mode fails
 * compilation until it is mapped here. Requires API 21, where ScanSettings exists.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.os.Build
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.BALANCED
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.LOW_LATENCY
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode.LOW_POWER
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import com.estimote.scanning_sdk.settings.UwbScanSettings

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class SamsungScanSettingsTransformer : ScanSettingsVisitor<ScanSettings> {

    /**
     * A new ScanSettings is built on each call; nothing is cached.
     */
    private fun getSettingsByPowerMode(powerMode: EstimoteScanSettings.ScanPowerMode) =
        when (powerMode) {
            // A report delay of 0 delivers each result immediately through the scan callback.
            LOW_LATENCY -> ScanSettings.Builder()
                .setReportDelay(0)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
            // A report delay of 1 ms, being above zero, asks for batched delivery; whether
            // batching is available depends on the device's Bluetooth controller.
            BALANCED -> ScanSettings.Builder()
                .setReportDelay(1)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build()
            // Same 1 ms batched delivery as BALANCED, with only the scan mode lowered.
            LOW_POWER -> ScanSettings.Builder()
                .setReportDelay(1)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build()
        }

    /**
     * The parameter named estimoteScanResult holds iBeacon settings; only its powerMode is read.
     */
    override fun visit(estimoteScanResult: IBeaconScanSettings): ScanSettings {
        return getSettingsByPowerMode(estimoteScanResult.powerMode)
    }

    override fun visit(estimoteScanResult: EddystoneScanSettings): ScanSettings {
        return getSettingsByPowerMode(estimoteScanResult.powerMode)
    }

    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): ScanSettings {
        return getSettingsByPowerMode(telemetryScanSettings.powerMode)
    }

    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): ScanSettings {
        return getSettingsByPowerMode(estimoteLocationScanSettings.powerMode)
    }

    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): ScanSettings {
        return getSettingsByPowerMode(estimoteMeshScanSettings.powerMode)
    }

    override fun visit(mirrorScanSettings: MirrorScanSettings): ScanSettings {
        return getSettingsByPowerMode(mirrorScanSettings.powerMode)
    }

    override fun visit(uwbScanSettings: UwbScanSettings): ScanSettings {
        return getSettingsByPowerMode(uwbScanSettings.powerMode)
    }

    override fun visit(nearableScanSettings: NearableScanSettings): ScanSettings {
        return getSettingsByPowerMode(nearableScanSettings.powerMode)
    }

    /**
     * Connectivity settings get the same mapping, and no settings type adds filters or other
     * options here.
     */
    override fun visit(connectivityScanSettings: ConnectivityScanSettings): ScanSettings {
        return getSettingsByPowerMode(connectivityScanSettings.powerMode)
    }

}
