/*
 * Stores a member's location data as a Sugar ORM record. It holds coordinates, speed, battery
 * level, start and end times, start and end address text, map and polyline strings, and free-text
 * fields for display, distance, provider, type and message. GroupMember holds one of these and
 * asks hasLocation whether its coordinates are usable. memberId has a setter but no getter here,
 * so within this class it is only written, saved and printed by toString.
 */
package com.daltano.app.junior.models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table
public class LocationLogParent extends SugarRecord implements Serializable {

    private String addressString;
    private String mapUrl;
    private String displayData;
    private String distance;
    private String provider;
    private String endAddress;
    private String polyLine;
    private String locationType;
    private String message;
    private float speed;
    private int batteryLevel;
    /**
     * Defaults to 0 together with longitude, and hasLocation treats the 0,0 pair as unset.
     */
    private double latitude;
    private double longitude;
    private long startTime;
    private long endTime;
    private long memberId;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getDisplayData() {
        return displayData;
    }

    public void setDisplayData(String displayData) {
        this.displayData = displayData;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns false only when both coordinates are exactly 0.0, so a point with latitude 0 and
     * longitude 12.5 still counts as a location. The comparison is exact, so tiny non-zero values
     * pass.
     */
    public boolean hasLocation(){
        if(latitude==0&&longitude==0)
            return false;
        return  true;
    }
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getAddressString() {
        return addressString;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getPolyLine() {
        return polyLine;
    }

    public void setPolyLine(String polyLine) {
        this.polyLine = polyLine;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Delegates to SugarRecord.save, which returns the row id.
     */
    @Override
    public long save() {
        return super.save();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Prints fields in its own order rather than declaration order; GroupMember.toString embeds
     * this output.
     */
    @Override
    public String toString() {
        return "LocationLogParent{" +
                "addressString='" + addressString + '\'' +
                ", latitude=" + latitude +
                ", batteryLevel=" + batteryLevel +
                ", longitude=" + longitude +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", mapUrl='" + mapUrl + '\'' +
                ", speed=" + speed +
                ", displayData='" + displayData + '\'' +
                ", distance='" + distance + '\'' +
                ", provider='" + provider + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", polyLine='" + polyLine + '\'' +
                ", locationType='" + locationType + '\'' +
                ", memberId=" + memberId +
                ", message='" + message + '\'' +
                '}';
    }
}
