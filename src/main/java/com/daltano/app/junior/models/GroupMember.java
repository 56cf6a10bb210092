/*
 * Holds one member of a group as a Sugar ORM record that can also travel through Java
 * serialization. It combines identity, contact, vehicle, temperature and check-in data with a
 * nested LocationLogParent and UserCheckInModel. The kind of member is a single memberType string
 * that defaults to the MEMBER constant's text; the instance is* methods compare it with
 * AppConstants.MemberType texts, and the static variants add a null guard. Check-in state is split
 * between the integer checkIn index, resolved through getCheckInType, and the optional
 * checkInModel. cloneFromAnotherModel copies every field from another instance, and getColorCombo
 * assigns a colour pair lazily on first read.
 */
package com.daltano.app.junior.models;

import android.text.TextUtils;

import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.familyhawkutil.ColorComboManager;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.senior.model.IntPair;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table
public class GroupMember extends SugarRecord implements Serializable {

    int addressStatus;
    /**
     * -1 means no check-in status, and getCheckInType returns null for it.
     */
    int checkIn = -1;
    /**
     * Defaults to -1; this class only stores, copies and prints it.
     */
    int selected = -1;
    long joinedDate;
    long tempTime;
    String vehicleNo, customerMob,customerName;

    String flatNo;
    private long ewayId;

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



    /**
     * Starts as the MEMBER constant's text, so a fresh instance is treated as a plain member by
     * isMember until the type is changed.
     */
    private String memberType = AppConstants.MemberType.MEMBER.toString();
    private long parentId;
    private String name;
    private String parentImageUrl;
    private String emailId;
    /**
     * May be null, which hasLocation treats as having no location.
     */
    private LocationLogParent locationLog;

    private long memberId;
    private String checkInInfo;


    private String nfcId;


    private String kidName;
    private String subMemberEmailId;
    private String mobileNo;
    private String routeUrl;
    private String distanceUrl;


    /**
     * The static type checks return false for a null member and otherwise defer to the instance
     * method, so callers need no separate null test.
     */
    public static boolean isAdmin(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isAdmin();
    }

     public static boolean isDriver(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isDriver();
    }
    public static boolean isCustomer(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isCustomer();
    }
    public static boolean isVehicle(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isVehicle();
    }

    public static boolean isPlace(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isPlace();
    }

    public static boolean isMember(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isMember();
    }

    public static boolean isHardware(GroupMember m){
        if(m==null)
            return false;
        else
            return m.isHardware();
    }
    /**
     * False for a null member as well as for a member whose check-in model is missing or has no
     * type.
     */
    public static boolean hasCheckInModel(GroupMember m){
        if(m==null)
            return false;
        else
            return m.hasCheckInModel();
    }


    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    /**
     * Boxed Double: it stays null until set, so callers that unbox it must check for null first.
     */
    private Double temperature;

    public long getTempTime() {
        return tempTime;
    }

    public void setTempTime(long tempTime) {
        this.tempTime = tempTime;
    }

    public long getJoinedDate() {
        return joinedDate;
    }

    public void setJoinedDate(long joinedDate) {
        this.joinedDate = joinedDate;
    }

    public int getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(int vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    private int vehicleStatus;

    public Long getJetDriverId() {
        return jetDriverId;
    }

    public void setJetDriverId(Long jetDriverId) {
        this.jetDriverId = jetDriverId;
    }

    public Long getJetCheckInId() {
        return jetCheckInId;
    }

    public void setJetCheckInId(Long jetCheckInId) {
        this.jetCheckInId = jetCheckInId;
    }

    /**
     * Boxed ids stay null until set, unlike the primitive long ids here, which default to 0.
     */
    private Long jetDriverId;
    private Long jetCheckInId;
    /**
     * Filled lazily by getColorCombo; toString reads the field directly, so printing a member
     * never triggers that lookup.
     */
    private IntPair colorCombo;
    private boolean assignedJetDrop;


    private long reportTime;

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    private UserCheckInModel checkInModel;

    public UserCheckInModel getCheckInModel() {
        return checkInModel;
    }

    public void setCheckInModel(UserCheckInModel checkInModel) {
        this.checkInModel = checkInModel;
    }

    /**
     * True only when a check-in model exists and its chkType is non-empty, so a model with
     * coordinates but no type counts as absent.
     */
    public boolean hasCheckInModel() {
        if(checkInModel==null)
            return false;
        return !TextUtils.isEmpty(checkInModel.getChkType());
    }


    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getObdSerialId() {
        return obdSerialId;
    }

    public void setObdSerialId(String obdSerialId) {
        this.obdSerialId = obdSerialId;
    }

    private String obdSerialId;

    /**
     * When no pair is set, the first read asks the ColorComboManager singleton, built from the
     * application instance, for a pair and keeps it, so later reads return the same object;
     * setColorCombo(null) makes the next read fetch again.
     */
    public IntPair getColorCombo() {
        if(colorCombo==null){
            colorCombo = ColorComboManager.getInstance(MyApplication.getInstance()).getColorCombo();
        }
        return colorCombo;
    }

    public void setColorCombo(IntPair colorCombo) {
        this.colorCombo = colorCombo;
    }



    /**
     * Each type check is an exact, case-sensitive comparison of memberType with the text of one
     * MemberType constant; a null or empty memberType makes every one of them false.
     */
    public boolean isAdmin() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.GROUP_ADMIN.toString()))
            return true;
        return false;
    }
    public boolean isDriver() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.DRIVER.toString()))
            return true;
        return false;
    }
    public boolean isVehicle() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.VEHICLE.toString()))
            return true;
        return false;
    }
    public boolean isHardware() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.HW_ASSET.toString()))
            return true;
        return false;
    }
    public boolean isMember() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.MEMBER.toString()))
            return true;
        return false;

    }
    public boolean isPlace() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.PLACE.toString()))
            return true;
        return false;
    }
    public boolean isCustomer() {
        if(TextUtils.isEmpty(memberType))
            return false;
        if(memberType.equals(AppConstants.MemberType.CUSTOMER.toString()))
            return true;
        return false;
    }



    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getSubMemberEmailId() {
        return subMemberEmailId;
    }

    public void setSubMemberEmailId(String subMemberEmailId) {
        this.subMemberEmailId = subMemberEmailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCheckInInfo() {
        return checkInInfo;
    }

    public void setCheckInInfo(String checkInInfo) {
        this.checkInInfo = checkInInfo;
    }

    public String getParentImageUrl() {
        return parentImageUrl;
    }

    public void setParentImageUrl(String parentImageUrl) {
        this.parentImageUrl = parentImageUrl;
    }

    public int getAddressStatus() {

        return addressStatus;
    }

    public void setAddressStatus(int addressStatus) {
        this.addressStatus = addressStatus;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public int getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(int checkIn) {
        this.checkIn = checkIn;
    }

    /**
     * Uses checkIn as an index into CheckInStatus.values. Negative values, including the default
     * -1, and indexes at or past the array length give null; for example, with three statuses
     * checkIn 2 gives values[2] and checkIn 3 gives null.
     */
    public AppConstants.CheckInStatus getCheckInType() {
        if(checkIn<0)
            return null;
        if( AppConstants.CheckInStatus.values.length>checkIn)
            return AppConstants.CheckInStatus.values[checkIn];
        return null;
    }

    public LocationLogParent getLocationLog() {
        return locationLog;
    }

    public void setLocationLog(LocationLogParent locationLog) {
        this.locationLog = locationLog;
    }

    /**
     * False when there is no location record; otherwise LocationLogParent decides, treating
     * exactly 0,0 as no fix.
     */
    public boolean hasLocation(){
        if(locationLog==null)
            return false;
        return locationLog.hasLocation();
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Picks a label in the order name, email id, mobile number, and falls back to the literal U
     * when all three are null or empty; for example, with the name empty, no email id and a mobile
     * number set, the mobile number is returned.
     */
    public String checkAndGetName(){
        String name = "U";
        if(TextUtils.isEmpty(getName())){
            if(TextUtils.isEmpty(getEmailId())){
                // Reached only when both name and email id are empty; an empty mobile number then
                // falls through to U.
                name = getMobileNo();
                if(TextUtils.isEmpty(name))
                    name = "U";
            }else{
                name = getEmailId();
            }

        }else
            name = getName();
        return name;
    }


    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getNfcId() {
        return nfcId;
    }

    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    public String getDistanceUrl() {
        return distanceUrl;
    }

    public void setDistanceUrl(String distanceUrl) {
        this.distanceUrl = distanceUrl;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public boolean isAssignedJetDrop() {
        return assignedJetDrop;
    }

    public void setAssignedJetDrop(boolean assignedJetDrop) {
        this.assignedJetDrop = assignedJetDrop;
    }

    public long getEwayId() {
        return ewayId;
    }

    public void setEwayId(long ewayId) {
        this.ewayId = ewayId;
    }

    /**
     * Lists every field; the nested location and check-in models appear through their own
     * toString.
     */
    @Override
    public String toString() {
        return "GroupMember{" +
                "addressStatus=" + addressStatus +
                ", checkIn=" + checkIn +
                ", selected=" + selected +
                ", joinedDate=" + joinedDate +
                ", tempTime=" + tempTime +
                ", flatNo='" + flatNo + '\'' +
                ", customerName='" + customerName + '\'' +
                ", customerMob='" + customerMob + '\'' +
                ", vehicleNo='" + vehicleNo + '\'' +
                ", memberType='" + memberType + '\'' +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", parentImageUrl='" + parentImageUrl + '\'' +
                ", emailId='" + emailId + '\'' +
                ", locationLog=" + locationLog +
                ", memberId=" + memberId +
                ", checkInInfo='" + checkInInfo + '\'' +
                ", nfcId='" + nfcId + '\'' +
                ", kidName='" + kidName + '\'' +
                ", subMemberEmailId='" + subMemberEmailId + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", routeUrl='" + routeUrl + '\'' +
                ", distanceUrl='" + distanceUrl + '\'' +
                ", temperature=" + temperature +
                ", jetDriverId=" + jetDriverId +
                ", jetCheckInId=" + jetCheckInId +
                ", colorCombo=" + colorCombo +
                ", assignedJetDrop=" + assignedJetDrop +
                ", reportTime=" + reportTime +
                ", vehicleStatus=" + vehicleStatus +
                ", obdSerialId='" + obdSerialId + '\'' +
                ", checkInModel=" + checkInModel +
                ", ewayId=" + ewayId +
                '}';
    }

    /**
     * Overwrites this member's fields one by one with another member's, but not the Sugar record
     * id, so a later save updates this row rather than the source's. A null argument fails with a
     * NullPointerException at the first getter.
     */
    public void cloneFromAnotherModel(GroupMember groupMember) {
        setAddressStatus(groupMember.getAddressStatus());
        setCheckIn(groupMember.getCheckIn());
        setSelected(groupMember.getSelected());
        setJoinedDate(groupMember.getJoinedDate());
        setTempTime(groupMember.getTempTime());
        setFlatNo(groupMember.getFlatNo());
        setCustomerName(groupMember.getCustomerName());
        setCustomerMob(groupMember.getCustomerMob());
        setVehicleNo(groupMember.getVehicleNo());
        setMemberType(groupMember.getMemberType());
        setParentId(groupMember.getParentId());
        setName(groupMember.getName());
        setParentImageUrl(groupMember.getParentImageUrl());
        setEmailId(groupMember.getEmailId());
        // Assigns the same LocationLogParent object and, further down, the same UserCheckInModel
        // object, so later edits made through either member show in both.
        setLocationLog(groupMember.getLocationLog());
        setMemberId(groupMember.getMemberId());
        setCheckInInfo(groupMember.getCheckInInfo());
        setNfcId(groupMember.getNfcId());
        setKidName(groupMember.getKidName());
        setSubMemberEmailId(groupMember.getSubMemberEmailId());
        setMobileNo(groupMember.getMobileNo());
        setRouteUrl(groupMember.getRouteUrl());
        setDistanceUrl(groupMember.getDistanceUrl());
        setTemperature(groupMember.getTemperature());
        setJetDriverId(groupMember.getJetDriverId());
        setJetCheckInId(groupMember.getJetCheckInId());
        // Calls the source's lazy getter, so a source without a pair is assigned one here, and
        // both members end up sharing it.
        setColorCombo(groupMember.getColorCombo());
        setAssignedJetDrop(groupMember.isAssignedJetDrop());
        setReportTime(groupMember.getReportTime());
        setVehicleStatus(groupMember.getVehicleStatus());
        setObdSerialId(groupMember.getObdSerialId());
        setCheckInModel(groupMember.getCheckInModel());
        setEwayId(groupMember.getEwayId());
    }
}
