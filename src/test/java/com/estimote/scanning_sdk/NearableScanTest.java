package com.estimote.scanning_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.ScanSettings;

import com.estimote.internal_plugins_api.scanning.EstimoteNearable;
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteNearableScanLauncher;
import com.estimote.scanning_sdk.packet_provider.scanner.DummyEstimoteScanner;
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.SamsungScanSettingsTransformer;
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode;
import com.estimote.scanning_sdk.settings.NearableScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/** The nearable launcher hands its power mode to the scan, which the transformer turns into Android settings. */
@RunWith(RobolectricTestRunner.class)
public class NearableScanTest {

    @Test
    public void powerModeGoesFromLauncherToAndroidScanSettings() {
        final List<NearableScanSettings> used = new ArrayList<>();
        SimpleEstimoteNearableScanLauncher launcher = new SimpleEstimoteNearableScanLauncher(settings -> {
            used.add(settings);
            return Observable.just(new EstimoteNearable("n1", 21.5, -60));
        });
        launcher.setPowerMode(ScanPowerMode.LOW_LATENCY);
        assertEquals(21.5, launcher.start().blockingFirst().getTemperature(), 0);

        SamsungScanSettingsTransformer transformer = new SamsungScanSettingsTransformer();
        ScanSettings lowLatency = used.get(0).accept(transformer);
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, lowLatency.getScanMode());
        assertEquals(0, lowLatency.getReportDelayMillis());
        ScanSettings lowPower = new NearableScanSettings(ScanPowerMode.LOW_POWER).accept(transformer);
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, lowPower.getScanMode());
        assertEquals(1, lowPower.getReportDelayMillis());

        assertTrue(new DummyEstimoteScanner().scan(used.get(0)).toList().blockingGet().isEmpty());
    }
}
