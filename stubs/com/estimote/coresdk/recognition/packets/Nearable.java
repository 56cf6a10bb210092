// Stand-in for the Estimote Android SDK (com.estimote:sdk, "coresdk"), which no reachable registry
// serves: an Estimote sticker ("nearable") in range and what it reports. Made by tests and runs
// for BeaconManager.simulateInRange (there is no Bluetooth scan here).
package com.estimote.coresdk.recognition.packets;

public class Nearable {
    public final String identifier;
    /** Degrees Celsius. */
    public final double temperature;
    public final boolean isMoving;
    public final int rssi;

    /** Stand-in constructor (the real one is filled from a Bluetooth packet). */
    public Nearable(String identifier, double temperature, boolean isMoving, int rssi) {
        this.identifier = identifier;
        this.temperature = temperature;
        this.isMoving = isMoving;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "Nearable{identifier=" + identifier + ", temperature=" + temperature
                + ", isMoving=" + isMoving + ", rssi=" + rssi + "}";
    }
}
