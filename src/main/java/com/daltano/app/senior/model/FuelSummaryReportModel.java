/*
 * Public-field holder for one vehicle's fuel summary. Some quantities appear twice, once as text
 * (initialVolume, finalVolume, refueling, fuelDraining) and once as doubles (fuelVolumeInitial,
 * fuelVolumeFinal, fuellingsVolume, drainingsVolume). Nothing here keeps each pair in step.
 */
package com.daltano.app.senior.model;

public final class FuelSummaryReportModel {

    public String vehicleName;
    public long time;
    public double mileage;
    public String averageSpeed;
    public String maximumSpeed;
    /**
     * Three engine operation times; nothing here relates the in-movement and without-movement
     * parts to the total.
     */
    public long engineOperationTime;
    public long engineOperationTimeInMovement;
    public long engineOperationTimeWithoutMovement;
    public String initialVolume;
    public String finalVolume;
    /**
     * actualFuelConsumption and fuelConsumptionActual are separate doubles, each set on its own.
     */
    public double actualFuelConsumption;
    public String refueling;
    public String fuelDraining;
    public int tripId;
    public double fuelVolumeFinal;
    public double fuelVolumeInitial;
    public double drainingsVolume;
    public double fuelConsumptionActual;
    public double fuellingsVolume;

    /**
     * Create a string representation of this instance.
     *
     * @return string representation of this instance
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FuelSummaryReportModel{");
        sb.append("vehicleName='").append(vehicleName).append('\'');
        sb.append(", time=").append(time);
        sb.append(", mileage=").append(mileage);
        sb.append(", averageSpeed='").append(averageSpeed).append('\'');
        sb.append(", maximumSpeed='").append(maximumSpeed).append('\'');
        sb.append(", engineOperationTime=").append(engineOperationTime);
        sb.append(", engineOperationTimeInMovement=").append(engineOperationTimeInMovement);
        sb.append(", engineOperationTimeWithoutMovement=").append(engineOperationTimeWithoutMovement);
        sb.append(", initialVolume='").append(initialVolume).append('\'');
        sb.append(", finalVolume='").append(finalVolume).append('\'');
        sb.append(", actualFuelConsumption=").append(actualFuelConsumption);
        sb.append(", refueling='").append(refueling).append('\'');
        sb.append(", fuelDraining='").append(fuelDraining).append('\'');
        sb.append(", actualMileage='").append((String) null).append('\'');
        sb.append(", tripId=").append(tripId);
        sb.append(", fuelVolumeFinal=").append(fuelVolumeFinal);
        sb.append(", fuelVolumeInitial=").append(fuelVolumeInitial);
        sb.append(", drainingsVolume=").append(drainingsVolume);
        sb.append(", fuelConsumptionActual=").append(fuelConsumptionActual);
        sb.append(", fuellingsVolume=").append(fuellingsVolume);
        sb.append('}');
        return sb.toString();
    }
}
