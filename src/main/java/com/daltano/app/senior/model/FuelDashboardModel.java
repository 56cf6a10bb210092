/*
 * Public-field holder for one vehicle's fuel dashboard values: name, speed, a time, the fuel level
 * and its maximum, and an update time.
 */
package com.daltano.app.senior.model;

public final class FuelDashboardModel {

    public String vehicleName;
    public int vehicleSpeed;
    public long time;
    public int maxFuelValue;
    public double fuelValue;
    public long updatedTime;

    /**
     * Create a string representation of this instance.
     *
     * @return string representation of this instance
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FuelDashboardModel{");
        sb.append("vehicalName='").append(vehicleName).append('\'');
        sb.append(", vehicalSpeed=").append(vehicleSpeed);
        sb.append(", time=").append(time);
        sb.append(", maxFuelValue=").append(maxFuelValue);
        sb.append(", fuelValue=").append(fuelValue);
        sb.append('}');
        return sb.toString();
    }
}
