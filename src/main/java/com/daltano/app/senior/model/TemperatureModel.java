/*
 * Serializable record of one temperature reading with its time, position, maxTemp and minTemp
 * values, device name and id, and a beacon id. It has only the implicit no-argument constructor
 * and is filled through setters.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class TemperatureModel implements Serializable {

    /**
     * Primitive long, so it is zero until setTempTime runs.
     */
    private long tempTime;
    /**
     * Boxed Double, so a missing reading can be null, unlike maxTemp and minTemp, which default to
     * 0.0. Callers that unbox it must check for null first.
     */
    private Double temperature;
    private double latitude, longitude, maxTemp, minTemp;
    private String deviceName, beaconId;
    private long deviceId;

    public long getTempTime() {
        return tempTime;
    }

    public void setTempTime(long tempTime) {
        this.tempTime = tempTime;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * beaconId has a setter but no getter, and is read back only by toString.
     */
    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // vehicleName, isTempList, temperatureStatusModels and viewType are printed as the
        // constants null, false, null and 0, since the class has no such fields.
        return "TemperatureModel{" +
                "tempTime=" + tempTime +
                ", temperature=" + temperature +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", maxTemp=" + maxTemp +
                ", minTemp=" + minTemp +
                ", deviceName='" + deviceName + '\'' +
                ", beaconId='" + beaconId + '\'' +
                ", deviceId=" + deviceId +
                ", vehicleName='" + null + '\'' +
                ", isTempList=" + false +
                ", temperatureStatusModels=" + null +
                ", viewType=" + 0 +
                '}';
    }
}
