/*
 * Persistent check-in record: coordinates, attendance, meeting and route ids, meeting name,
 * address and type, product name, a check type, a call record id and an end time. Extending
 * SugarRecord lets Sugar ORM store each instance as a table row, with one column per field.
 * Implementing Serializable lets the whole object travel, for example as an Intent extra or in a
 * Bundle. The class itself only holds values through getters and setters plus a descriptive
 * toString, with no checks on what is stored.
 */
package com.daltano.app.junior.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization id is computed from the class shape.
 * Adding, removing or retyping a field makes forms serialized before the change unreadable.
 */
public class CheckInModel extends SugarRecord implements Serializable {
    private long parentId;
    private double latitude;
    private double longitude;
    private long attendanceId;
    private long meetingId;
    private String meetingName;
    private String meetingAddress;
    private String productName;
    private long routeId;
    private int meetingType;
    /**
     * Kept as a String while meetingType is an int, so both getters and setters must keep their
     * own types.
     */
    private String chkType;
    private String callRecordSid;
    /**
     * Stays 0 until setEndTime is called, as do all the other numeric fields.
     */
    private long endTime;

    /**
     * Sugar ORM builds instances through this no-argument constructor when reading rows, so it
     * must remain public and parameterless.
     */
    public CheckInModel() {
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getCallRecordSid() {
        return callRecordSid;
    }

    public void setCallRecordSid(String callRecordSid) {
        this.callRecordSid = callRecordSid;
    }

    public long getAttendanceId() {
        return attendanceId;
    }

    public void setAttendanceId(long attendanceId) {
        this.attendanceId = attendanceId;
    }

    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMeetingAddress() {
        return meetingAddress;
    }

    public void setMeetingAddress(String meetingAddress) {
        this.meetingAddress = meetingAddress;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getChkType() {
        return chkType;
    }

    public void setChkType(String chkType) {
        this.chkType = chkType;
    }

    /**
     * Includes latitude and longitude. String fields are wrapped in single quotes except chkType,
     * which is printed bare, so a null shows as null in either form.
     */
    @Override
    public String toString() {
        return "CheckInModel{" +
                "parentId=" + parentId +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", attendanceId=" + attendanceId +
                ", meetingId=" + meetingId +
                ", meetingName='" + meetingName + '\'' +
                ", meetingAddress='" + meetingAddress + '\'' +
                ", productName='" + productName + '\'' +
                ", routeId=" + routeId +
                ", meetingType=" + meetingType +
                ", chkType=" + chkType +
                ", callRecordSid='" + callRecordSid + '\'' +
                ", endTime=" + endTime +
                '}';
    }
}
