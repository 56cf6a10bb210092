/*
 * Holds one calibration entry: an id, an OBD user id, a pin number and the pin type in three
 * forms, each set through plain setters with no checks.
 */
package com.daltano.app.senior.model;

public final class CalibrationModel {
    private long id;
    /**
     * Has a setter but no getter, so only toString reads it.
     */
    private long obdUserId;
    private long pinNo;
    private String pinType;
    /**
     * pinType, pinTypeOrdinal and pinTypeString are set independently, and nothing here keeps them
     * consistent.
     */
    private int pinTypeOrdinal;
    private String pinTypeString;


    public final int getPinTypeOrdinal() {
        return pinTypeOrdinal;
    }

    public final void setPinTypeOrdinal(int pinTypeOrdinal) {
        this.pinTypeOrdinal = pinTypeOrdinal;
    }

    public final String getPinTypeString() {
        return pinTypeString;
    }

    public final void setPinTypeString(String pinTypeString) {
        this.pinTypeString = pinTypeString;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setObdUserId(long obdUserId) {
        this.obdUserId = obdUserId;
    }

    public final long getPinNo() {
        return pinNo;
    }

    public final void setPinNo(long pinNo) {
        this.pinNo = pinNo;
    }

    public final String getPinType() {
        return pinType;
    }

    public final void setPinType(String pinType) {
        this.pinType = pinType;
    }


    /**
     * Create a string representation of this instance.
     *
     * @return string representation of this instance
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CalibrationModel{");
        sb.append("id=").append(id);
        sb.append(", obdUserId=").append(obdUserId);
        sb.append(", pinNo=").append(pinNo);
        sb.append(", pinType='").append(pinType).append('\'');
        sb.append(", key='").append((String) null).append('\'');
        sb.append(", value='").append((String) null).append('\'');
        sb.append(", removeMe=0");
        sb.append(", pinTypeOrdinal=").append(pinTypeOrdinal);
        sb.append(", pinTypeString='").append(pinTypeString).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
