package com.daltano.app.junior.models;

import com.orm.SugarRecord;

/**
 * The signed-in user, stored by Sugar ORM as a single row (AppUtils.getParentUser() reads the first
 * one). Besides the profile it keeps the notification count, the advert links and the last
 * dashboard answer.
 */
public class ParentUser extends SugarRecord {

    private long parentId;
    private String emailId;
    /**
     * The login password as the user typed it at the last successful login or change.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String mobileNo;
    /**
     * ISO country code of the user (from the settings sync or the profile form).
     */
    private String countryCode;
    private String languageName;
    private String adminType;
    private String address;
    private String city;
    private String state;
    private String pincode;
    private String homeAddress;
    /**
     * Home and work coordinates default to 0 when the user has not picked the place.
     */
    private double homeLat;
    private double homeLong;
    private String officeAddress;
    private double workLat;
    private double workLong;
    private int notificationCount;
    /**
     * JSON array text of the advert banners ({imageLink, url, title}) shown in the drawer.
     */
    private String advertiseLinks;
    /**
     * Body of the last home-dashboard answer, kept to show the groups before the next answer.
     */
    private String firstJsonCache;

    public ParentUser() {
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getAdminType() {
        return adminType;
    }

    public void setAdminType(String adminType) {
        this.adminType = adminType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public double getHomeLat() {
        return homeLat;
    }

    public void setHomeLat(double homeLat) {
        this.homeLat = homeLat;
    }

    public double getHomeLong() {
        return homeLong;
    }

    public void setHomeLong(double homeLong) {
        this.homeLong = homeLong;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    public double getWorkLat() {
        return workLat;
    }

    public void setWorkLat(double workLat) {
        this.workLat = workLat;
    }

    public double getWorkLong() {
        return workLong;
    }

    public void setWorkLong(double workLong) {
        this.workLong = workLong;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public String getAdvertiseLinks() {
        return advertiseLinks;
    }

    public void setAdvertiseLinks(String advertiseLinks) {
        this.advertiseLinks = advertiseLinks;
    }

    public String getFirstJsonCache() {
        return firstJsonCache;
    }

    public void setFirstJsonCache(String firstJsonCache) {
        this.firstJsonCache = firstJsonCache;
    }
}
