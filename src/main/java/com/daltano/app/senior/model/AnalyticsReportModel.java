/*
 * Holds one analytics report entry as public fields that callers fill in directly; the time,
 * distance and speed figures are kept as preformatted strings, while startTime and endTime are raw
 * long values.
 */
package com.daltano.app.senior.model;

public final class AnalyticsReportModel {
    public String travellingTime;
    public String stopTime;
    public String maxStoppageTime;
    public String idleRunningTime;
    public String noDataTime;
    public String totalDistance;
    public String maxSpeed;
    public String startAddress;
    public String endAddress;
    /**
     * These are primitive longs, so an unset start or end reads as 0 rather than null.
     */
    public long startTime;
    public long endTime;

    public AnalyticsReportModel() {
    }

    @Override
    public String toString() {
        // The name, mobileNumber and deviceId entries are written as the constants null, 0 and 0,
        // since the class has no such fields.
        return "AnalyticsReportModel{" +
                "travellingTime='" + travellingTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", maxStoppageTime='" + maxStoppageTime + '\'' +
                ", idleRunningTime='" + idleRunningTime + '\'' +
                ", noDataTime='" + noDataTime + '\'' +
                ", totalDistance='" + totalDistance + '\'' +
                ", maxSpeed='" + maxSpeed + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", name='" + null + '\'' +
                ", mobileNumber=" + 0 +
                ", deviceId=" + 0 +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
