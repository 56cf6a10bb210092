/*
 * Starts nearable discovery and shows a toast with the temperature of each nearable reported.
 * startNearableScan builds a new BeaconManager, sets the listener and the background scan timing,
 * and starts discovery only once the service connection reports ready.
 */
package com.daltano.app.senior.custom;

import android.content.Context;

import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.service.BeaconManager;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.Logger;

import java.util.List;

public class NearableScanner {
    /** Log tag */
    private static final String logTag = Logger.makeLogTag(NearableScanner .class);
    /**
     * Each call to startNearableScan replaces this shared manager. MyApplication starts it, and
     * DetectTemperatureBeaconFrag uses it for its configurable-device discovery.
     */
    public static BeaconManager beaconManager;

    public static void startNearableScan(final Context context) {

        beaconManager = new BeaconManager(context);

        beaconManager.setNearableListener(new BeaconManager.NearableListener() {
            @Override
            public void onNearablesDiscovered(List<Nearable> nearables) {
                Logger.debug(logTag, "Discovered nearables: " + nearables);

                for (Nearable nearable : nearables) {
                    AppUtils.showToast(context, "Temperature is " + nearable.temperature);
                }
            }
        });

        // Background scan period and wait time of 6000 ms each.
        beaconManager.setBackgroundScanPeriod(6000, 6000);
        // The callback captures this local reference, so a later call that replaces the static
        // field does not change which manager this connection starts.
        final BeaconManager manager = beaconManager;
        manager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                manager.startNearableDiscovery();
            }
        });
    }
}
