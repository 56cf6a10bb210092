package com.estimote.scanning_sdk.settings

/**
 * Settings of one kind of scan. Every kind carries the power mode to scan with; accept hands the
 * settings to the visitor method for their kind.
 */
sealed class EstimoteScanSettings(val powerMode: ScanPowerMode) {

    enum class ScanPowerMode {
        LOW_LATENCY,
        BALANCED,
        LOW_POWER
    }

    abstract fun <T> accept(visitor: ScanSettingsVisitor<T>): T
}

class IBeaconScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class EddystoneScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class EstimoteTelemetryScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class EstimoteLocationScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class EstimoteMeshScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class MirrorScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class UwbScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class NearableScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}

class ConnectivityScanSettings(powerMode: ScanPowerMode) : EstimoteScanSettings(powerMode) {
    override fun <T> accept(visitor: ScanSettingsVisitor<T>): T = visitor.visit(this)
}
