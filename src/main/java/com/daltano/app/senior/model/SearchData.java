/*
 * Mutable record that gathers search result values. It holds name, number, status, timePolyUrl and
 * an exact-location flag. It also holds delivery details: ewayNo, barcode, supplier contacts,
 * check-in type, product, file key and name, driver, delivery address, message, times, and
 * check-in and delivery coordinates. Each field is set on its own through a setter with no checks,
 * so any subset may be filled while the rest keep Java defaults.
 */
package com.daltano.app.senior.model;

public final class SearchData {
    /**
     * These strings are null until their setters run.
     */
    private String name, number, status, timePolyUrl;
    /**
     * exactLocStatus has a setter but no getter, and is read back only by toString.
     */
    private boolean exactLocStatus;

    /**
     * fileName and driverName also have setters but no getters, and appear only in toString.
     */
    private String ewayNo, barcode, purchase, supplierEmail, supplierMobile, checkInType, productName,
            fileKey, fileName, driverName, deliveryAddress, message;
    /**
     * These are primitive longs, so an unset ewayId, deliveryTime or creationTime reads as 0, not
     * null.
     */
    private long ewayId, deliveryTime;
    private long creationTime;
    /**
     * Primitive doubles default to 0.0, so an unset coordinate looks the same as a real latitude
     * or longitude of 0.0.
     */
    private double checkinLatitude, checkinLongitude, deliveryLatitude, deliveryLongitude;

    public SearchData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * number is held as a String, so leading zeros and symbols are kept exactly as given.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExactLocStatus(boolean exactLocStatus) {
        this.exactLocStatus = exactLocStatus;
    }

    /**
     * Check-in and delivery coordinates are set one axis at a time; a caller that sets only the
     * latitude leaves the longitude at 0.0.
     */
    public void setCheckinLatitude(double checkinLatitude) {
        this.checkinLatitude = checkinLatitude;
    }

    public void setEwayId(long ewayId) {
        this.ewayId = ewayId;
    }

    public void setCheckinLongitude(double checkinLongitude) {
        this.checkinLongitude = checkinLongitude;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryLatitude(double deliveryLatitude) {
        this.deliveryLatitude = deliveryLatitude;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * The URL is returned as stored; the class does not check its format.
     */
    public String getTimePolyUrl() {
        return timePolyUrl;
    }

    public void setTimePolyUrl(String timePolyUrl) {
        this.timePolyUrl = timePolyUrl;
    }

    public void setDeliveryLongitude(double deliveryLongitude) {
        this.deliveryLongitude = deliveryLongitude;
    }

    public String getEwayNo() {
        return ewayNo;
    }

    public void setEwayNo(String ewayNo) {
        this.ewayNo = ewayNo;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public String getSupplierEmail() {
        return supplierEmail;
    }

    public void setSupplierEmail(String supplierEmail) {
        this.supplierEmail = supplierEmail;
    }

    public String getSupplierMobile() {
        return supplierMobile;
    }

    /**
     * The supplier mobile is also a String, stored without any formatting checks.
     */
    public void setSupplierMobile(String supplierMobile) {
        this.supplierMobile = supplierMobile;
    }

    public String getCheckInType() {
        return checkInType;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    /**
     * Zero unless setEwayId was called.
     */
    public long getEwayId() {
        return ewayId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns 0.0 when no check-in latitude was set.
     */
    public double getCheckinLatitude() {
        return checkinLatitude;
    }

    public double getCheckinLongitude() {
        return checkinLongitude;
    }

    public double getDeliveryLatitude() {
        return deliveryLatitude;
    }

    public double getDeliveryLongitude() {
        return deliveryLongitude;
    }

    /**
     * Null until setDeliveryAddress is called.
     */
    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getMessage() {
        return message;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String toString() {
        // The expectedTime entry is always printed as null, because the class has no such field.
        return "SearchData{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", status='" + status + '\'' +
                ", exactLocStatus=" + exactLocStatus +
                ", expectedTime='" + null + '\'' +
                ", timePolyUrl='" + timePolyUrl + '\'' +
                ", ewayNo='" + ewayNo + '\'' +
                ", barcode='" + barcode + '\'' +
                ", purchase='" + purchase + '\'' +
                ", supplierEmail='" + supplierEmail + '\'' +
                ", supplierMobile='" + supplierMobile + '\'' +
                ", checkInType='" + checkInType + '\'' +
                ", ewayId=" + ewayId +
                ", deliveryTime=" + deliveryTime +
                ", creationTime=" + creationTime +
                ", productName='" + productName + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", fileName='" + fileName + '\'' +
                ", driverName='" + driverName + '\'' +
                ", checkinLatitude=" + checkinLatitude +
                ", checkinLongitude=" + checkinLongitude +
                ", deliveryLatitude=" + deliveryLatitude +
                ", deliveryLongitude=" + deliveryLongitude +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
