// Stand-in for the Estimote Android SDK (com.estimote:sdk, "coresdk"), which no reachable registry
// serves. There is no Bluetooth scan: what is "in range" is what tests and runs say with
//     BeaconManager.simulateInRange(List<Nearable>)
//     BeaconManager.simulateConfigurableDevices(List<ConfigurableDevice>)
// (stand-in only, not in the real SDK). Every connected BeaconManager whose discovery is running
// hands the current list to its listener on the main thread: when discovery starts and whenever
// the simulated list changes.
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Nearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class BeaconManager {
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface NearableListener {
        void onNearablesDiscovered(List<Nearable> nearables);
    }

    public interface ConfigurableDevicesListener {
        void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices);
    }

    private static final String TAG = "BeaconManager";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<BeaconManager> MANAGERS = Collections.newSetFromMap(new WeakHashMap<BeaconManager, Boolean>());
    private static List<Nearable> nearablesInRange = Collections.emptyList();
    private static List<ConfigurableDevice> devicesInRange = Collections.emptyList();

    private NearableListener nearableListener;
    private ConfigurableDevicesListener configurableDevicesListener;
    private boolean connected;
    private boolean nearableDiscovery;
    private boolean configurableDevicesDiscovery;

    public BeaconManager(Context context) {
        synchronized (MANAGERS) {
            MANAGERS.add(this);
        }
    }

    /** Stand-in only: the nearables in range from now on (an empty list: none). */
    public static void simulateInRange(List<Nearable> nearables) {
        synchronized (MANAGERS) {
            nearablesInRange = Collections.unmodifiableList(new ArrayList<>(nearables));
            for (BeaconManager manager : MANAGERS) {
                manager.reportNearables();
            }
        }
    }

    /** Stand-in only: the configurable devices in range from now on (an empty list: none). */
    public static void simulateConfigurableDevices(List<ConfigurableDevice> devices) {
        synchronized (MANAGERS) {
            devicesInRange = Collections.unmodifiableList(new ArrayList<>(devices));
            for (BeaconManager manager : MANAGERS) {
                manager.reportConfigurableDevices();
            }
        }
    }

    /** Connects to the (simulated) scanning service: the callback runs at once. */
    public void connect(ServiceReadyCallback callback) {
        connected = true;
        callback.onServiceReady();
    }

    public void disconnect() {
        connected = false;
        nearableDiscovery = false;
        configurableDevicesDiscovery = false;
    }

    public void setNearableListener(NearableListener listener) {
        nearableListener = listener;
    }

    public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
        configurableDevicesListener = listener;
    }

    /** No effect here: the stand-in reports when discovery starts and when the simulated list changes, not per scan. */
    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void startNearableDiscovery() {
        if (!connected) {
            Log.i(TAG, "Not starting nearable discovery, not connected to service.");
            return;
        }
        nearableDiscovery = true;
        reportNearables();
    }

    public void stopNearableDiscovery() {
        nearableDiscovery = false;
    }

    public void startConfigurableDevicesDiscovery() {
        if (!connected) {
            Log.i(TAG, "Not starting configurable devices discovery, not connected to service.");
            return;
        }
        configurableDevicesDiscovery = true;
        reportConfigurableDevices();
    }

    public void stopConfigurableDevicesDiscovery() {
        configurableDevicesDiscovery = false;
    }

    private void reportNearables() {
        if (!nearableDiscovery) {
            return;
        }
        final List<Nearable> nearables = nearablesInRange;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (nearableDiscovery && nearableListener != null) {
                    nearableListener.onNearablesDiscovered(nearables);
                }
            }
        });
    }

    private void reportConfigurableDevices() {
        if (!configurableDevicesDiscovery) {
            return;
        }
        final List<ConfigurableDevice> devices = devicesInRange;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (configurableDevicesDiscovery && configurableDevicesListener != null) {
                    configurableDevicesListener.onConfigurableDevicesFound(devices);
                }
            }
        });
    }
}
