/*
 * Serializable temperature report row with device and vehicle names, a temperature, start and end
 * times and an id. It also carries a colour combination that is fetched from ColorComboManager on
 * first request and then cached.
 */
package com.daltano.app.senior.model;

import com.daltano.app.familyhawkutil.ColorComboManager;
import com.daltano.app.familyhawkutil.MyApplication;

import java.io.Serializable;

public final class TemperatureReportModel implements Serializable {
    private String deviceName;
    private String vehicleName;
    private double temperature;

    private long startTime, endTime;
    private long id;

    /**
     * Left null until getColorCombo is first called.
     */
    private IntPair colorCombo;

    public TemperatureReportModel() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * vehicleName and endTime have setters only, and are read back only through toString.
     */
    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public IntPair getColorCombo() {
        // The ColorComboManager singleton, built on the application instance, is asked only when
        // no combination is cached, so repeated calls return the same one.
        if (colorCombo == null) {
            colorCombo = ColorComboManager.getInstance(MyApplication.getInstance()).getColorCombo();
        }
        return colorCombo;
    }

    @Override
    public String toString() {
        // tempTime and count are printed as the constant 0, and colorCombo shows null if the
        // getter has not yet run.
        return "TemperatureReportModel{" +
                "deviceName='" + deviceName + '\'' +
                ", vehicleName='" + vehicleName + '\'' +
                ", temperature=" + temperature +
                ", tempTime=" + 0 +
                ", count=" + 0 +
                ", startTime=" + startTime +
                ", colorCombo=" + colorCombo +
                ", endTime=" + endTime +
                ", id=" + id +
                '}';
    }
}
