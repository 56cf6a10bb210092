/*
 * Serializable map point holding coordinates, a time both as a boxed Long and as text, a date
 * string, a marker address and an optional trip label, all set through setters.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class Location2 implements Serializable {
    /**
     * Both coordinates default to 0.0 until their setters are called.
     */
    private double latitude;
    private double longitude;
    /**
     * Boxed, so it stays null when no time was set; there is no getter, so only toString reads it.
     */
    private Long time;
    private String timeInString;
    private String markerAddress;
    private String date;
    /**
     * What the point is on a trip, such as "Start Trip" or "End Trip"; null for other points.
     */
    private String tripInfo;

    public final String getTimeInString() {
        return timeInString;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

    public final void setTimeInString(String timeInString) {
        this.timeInString = timeInString;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setDate(String date) {
        this.date = date;
    }


    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final String getDate() {
        return date;
    }


    public final void setMarkerAddress(String markerAddress) {
        this.markerAddress = markerAddress;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final String getTripInfo() {
        return tripInfo;
    }

    public final void setTripInfo(String tripInfo) {
        this.tripInfo = tripInfo;
    }

    public final String getMarkerAddress() {
        return markerAddress;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Location{");
        sb.append("childId=").append((Object) null);
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", time=").append(time);
        sb.append(", timeInString='").append(timeInString).append('\'');
        sb.append(", allowance=").append(0);
        sb.append(", markerAddress='").append(markerAddress).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
