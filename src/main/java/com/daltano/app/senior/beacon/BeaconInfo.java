package com.daltano.app.senior.beacon;

/**
 * A beacon as the app's server knows it: the Estimote device id (hex) and the name it was given.
 */
public class BeaconInfo {
    private final String deviceId;
    private final String name;

    public BeaconInfo(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + deviceId + ")";
    }
}
