package com.daltano.app.senior.client;

/**
 * A live position of a tracked client (this device or another member), as ClientRegistry hands it
 * to its observers: coordinates, the battery level in percent and the fix time in epoch
 * milliseconds.
 */
public final class Position {

    private final double latitude;
    private final double longitude;
    private final int batteryLevel;
    private final long time;

    public Position(double latitude, double longitude, int batteryLevel, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.batteryLevel = batteryLevel;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Position{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", batteryLevel=" + batteryLevel +
                ", time=" + time +
                '}';
    }
}
