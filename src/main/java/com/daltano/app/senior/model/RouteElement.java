/*
 * Serializable record for one stop of a route: its position, id, coordinates, stop and customer
 * details, a report time and a list of member ids. Values are set one field at a time through
 * setters. The member id list is created with the object and is changed in place through
 * addMemberId and clearMemberIds.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class RouteElement implements Serializable {
    private int position;
    private long id;
    private double latitude;
    private double longitude;
    private String stopName, address, flatNo, customerName, customerMob, vehicleNo;
    private long reportTime;
    private boolean isEdited = false;

    /**
     * The list is initialised at construction, so getMemberIds never returns null and addMemberId
     * can be called straight away.
     */
    private ArrayList<Long> memberIds = new ArrayList<>();

    public RouteElement() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    /**
     * Returns the int field boxed as an Integer, so the result is never null; an unset position
     * reads as 0.
     */
    public Integer getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the field itself, not a copy, so any change the caller makes to the list shows up in
     * this element.
     */
    public ArrayList<Long> getMemberIds() {
        return memberIds;
    }

    /**
     * Duplicates are kept: adding the same id twice stores it twice.
     */
    public void addMemberId(long memberId) {
        memberIds.add(memberId);
    }

    public void clearMemberIds() {
        memberIds.clear();
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The value is 0 until it is set, since the field is a primitive long.
     */
    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerMob() {
        return customerMob;
    }

    public void setCustomerMob(String customerMob) {
        this.customerMob = customerMob;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    @Override
    public String toString() {
        // Lists every field, with the member ids printed through ArrayList.toString.
        return "RouteElement{" +
                "id=" + id +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", position=" + position +
                ", stopName='" + stopName + '\'' +
                ", address='" + address + '\'' +
                ", isEdited=" + isEdited +
                ", reportTime=" + reportTime +
                ", memberIds=" + memberIds +
                ", flatNo='" + flatNo + '\'' +
                ", customerName='" + customerName + '\'' +
                ", customerMob='" + customerMob + '\'' +
                ", vehicleNo='" + vehicleNo + '\'' +
                '}';
    }
}
