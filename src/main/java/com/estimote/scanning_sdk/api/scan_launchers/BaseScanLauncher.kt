package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import io.reactivex.Observable

/**
 * Runs useCase with the settings that buildSettings makes from this launcher's state (the power
 * mode) when start() is called.
 */
abstract class BaseScanLauncher<S, R, SELF : BaseScanLauncher<S, R, SELF>>(
    private val useCase: ScanUseCase<in S, out R>
) {

    var powerMode: EstimoteScanSettings.ScanPowerMode = EstimoteScanSettings.ScanPowerMode.BALANCED

    abstract val buildSettings: SELF.() -> S

    @Suppress("UNCHECKED_CAST")
    fun start(): Observable<R> = useCase.run(buildSettings(this as SELF)).map { it }
}
