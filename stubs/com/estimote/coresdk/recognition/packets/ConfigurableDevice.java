// Stand-in for the Estimote Android SDK (com.estimote:sdk, "coresdk"), which no reachable registry
// serves: an Estimote device in range that can be configured. Made by tests and runs for
// BeaconManager.simulateConfigurableDevices (there is no Bluetooth scan here).
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.cloud.model.DeviceId;

public class ConfigurableDevice {
    public final DeviceId deviceId;
    public final int rssi;

    /** Stand-in constructor (the real one is filled from a Bluetooth packet). */
    public ConfigurableDevice(DeviceId deviceId, int rssi) {
        this.deviceId = deviceId;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "ConfigurableDevice{deviceId=" + deviceId + ", rssi=" + rssi + "}";
    }
}
