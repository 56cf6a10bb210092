package com.daltano.app.junior.models;

import android.location.Location;

import com.orm.SugarRecord;

/**
 * A location fix the tracking service recorded, stored by Sugar ORM until ServerSyncHelper has
 * uploaded it (the row is deleted then). Fixes recorded while offline wait here.
 */
public class PendingLocation extends SugarRecord {

    private double latitude;
    private double longitude;
    private long time;
    private float speed;
    private float accuracy;
    private String provider;
    private int batteryLevel;

    public PendingLocation() {
    }

    public PendingLocation(Location location, int batteryLevel) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.time = location.getTime();
        this.speed = location.getSpeed();
        this.accuracy = location.getAccuracy();
        this.provider = location.getProvider();
        this.batteryLevel = batteryLevel;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    /** Percent, or -1 when the level was unknown. */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String toString() {
        return "PendingLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", time=" + time +
                ", provider='" + provider + '\'' +
                '}';
    }
}
