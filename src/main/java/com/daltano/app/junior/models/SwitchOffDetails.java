/*
 * Records, as a Sugar ORM row for a child key, the state at two moments labelled shut and switch.
 * For each moment it keeps latitude, longitude, battery level and time in milliseconds, all as
 * strings, plus a boxed Boolean spoof flag. The class offers only setters, so values are written,
 * saved through SugarRecord and read back out only through toString.
 */
package com.daltano.app.junior.models;

import com.orm.SugarRecord;

public class SwitchOffDetails extends SugarRecord {

    private String childKey;
    /**
     * Coordinates, battery levels and times are strings, so they are stored exactly as the caller
     * formatted them, and this class does no numeric check or conversion.
     */
    private String shutLatitude;
    private String shutLongitude;
    private String switchLatitude;
    private String switchLongitude;
    private String shutBatteryLevel;
    private String switchBatteryLevel;

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }

    public void setShutLatitude(String shutLatitude) {
        this.shutLatitude = shutLatitude;
    }

    public void setShutLongitude(String shutLongitude) {
        this.shutLongitude = shutLongitude;
    }

    public void setSwitchLatitude(String switchLatitude) {
        this.switchLatitude = switchLatitude;
    }

    public void setSwitchLongitude(String switchLongitude) {
        this.switchLongitude = switchLongitude;
    }

    public void setShutBatteryLevel(String shutBatteryLevel) {
        this.shutBatteryLevel = shutBatteryLevel;
    }

    public void setSwitchBatteryLevel(String switchBatteryLevel) {
        this.switchBatteryLevel = switchBatteryLevel;
    }

    public void setShutTimeMillis(String shutTimeMillis) {
        this.shutTimeMillis = shutTimeMillis;
    }

    public void setSwitchTimeMillis(String switchTimeMillis) {
        this.switchTimeMillis = switchTimeMillis;
    }

    public void setSpoofLocationSwitchOff(Boolean spoofLocationSwitchOff) {
        isSpoofLocationSwitchOff = spoofLocationSwitchOff;
    }

    public void setSpoofLocationSwitchOn(Boolean spoofLocationSwitchOn) {
        isSpoofLocationSwitchOn = spoofLocationSwitchOn;
    }

    private String shutTimeMillis;
    private String switchTimeMillis;
    /**
     * Boxed, so each flag stays null when not set, and toString then prints null rather than
     * false.
     */
    private Boolean isSpoofLocationSwitchOff;
    private Boolean isSpoofLocationSwitchOn;

    @Override
    public String toString() {
        return "SwitchOffDetails{" +
                "childKey='" + childKey + '\'' +
                ", shutLatitude='" + shutLatitude + '\'' +
                ", shutLongitude='" + shutLongitude + '\'' +
                ", switchLatitude='" + switchLatitude + '\'' +
                ", switchLongitude='" + switchLongitude + '\'' +
                ", shutBatteryLevel='" + shutBatteryLevel + '\'' +
                ", switchBatteryLevel='" + switchBatteryLevel + '\'' +
                ", shutTimeMillis='" + shutTimeMillis + '\'' +
                ", switchTimeMillis='" + switchTimeMillis + '\'' +
                ", isSpoofLocationSwitchOff=" + isSpoofLocationSwitchOff +
                ", isSpoofLocationSwitchOn=" + isSpoofLocationSwitchOn +
                '}';
    }
}
