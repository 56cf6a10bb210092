/*
 * Public-field holder for one fuel drainage event of a vehicle: a start and end time, an integer
 * event code and a volume kept as text.
 */
package com.daltano.app.senior.model;

public final class FuelDrainageReportModel {
    public String vehicleName;
    public long startTime;
    public long endTime;
    public int event;
    public String volume;

    /**
     * Create a string representation of this instance.
     *
     * @return string representation of this instance
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FuelDrainageReportModel{");
        sb.append("vehicleName='").append(vehicleName).append('\'');
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", event='").append(event).append('\'');
        sb.append(", volume=").append(volume);
        sb.append('}');
        return sb.toString();
    }
}
