/*
 * Member model for tracked vehicles. It holds group, ignition, parent, air-distance and serial
 * values, and init fills a target instance from a server JSON object. init copies each key that is
 * present and non-null through setters, and picks a display name from the first of several keys
 * that is available. It builds a fresh check-in record when chkType exists, and updates the
 * target's existing location log in place. The address status is marked -1 whenever a rounded
 * coordinate differs from the stored one. Missing or JSON-null keys leave current values
 * untouched, so init works as a partial update.
 */
package com.daltano.app.senior.custom.members;

import android.text.TextUtils;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.UserCheckInModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleMember extends Member implements Serializable {

    long groupId;
    long ignitionTime;
    long parentId;
    /**
     * Never set by init; only setAirDistance changes it.
     */
    double airDistance;
    long serialId;

    @Override
    public long getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getIgnitionTime() {
        return ignitionTime;
    }

    public void setIgnitionTime(long ignitionTime) {
        this.ignitionTime = ignitionTime;
    }

    public double getAirDistance() {
        return airDistance;
    }

    public void setAirDistance(double airDistance) {
        this.airDistance = airDistance;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    @Override
    public boolean isDeleteVisible() {
        return isDeleteVisible;
    }

    /**
     * Writes into vm rather than this, so a caller can pass this to fill the object itself. isNull
     * is true both for a missing key and for JSON null, so each guard below skips either case.
     */
    public void init(VehicleMember vm, JSONObject obj) throws JSONException {
        if(!obj.isNull("parentId"))
            vm.setParentId(obj.optLong("parentId"));
        if(!obj.isNull("serialId"))
            vm.setSerialId(obj.optLong("serialId"));
        // memberId wins; routeId is only the fallback, so {"routeId":7} alone gives member id 7.
        if(!obj.isNull("memberId"))
            vm.setMemberId(obj.optLong("memberId"));
        else if(!obj.isNull("routeId"))
            vm.setMemberId(obj.optLong("routeId"));
        // The name comes from firstName, then emailId, then groupName, then vehicleNo; with none
        // of these, the name is unchanged. emailId is stored as the email only on the branch where
        // it also becomes the name.
        if(!obj.isNull("firstName"))
            vm.setName(obj.getString("firstName"));
        else if(!obj.isNull("emailId")) {
            vm.setName(obj.getString("emailId"));
            vm.setEmailId(obj.getString("emailId"));
        }else if(!obj.isNull("groupName")) {
            vm.setName(obj.getString("groupName"));
        }else if(!obj.isNull("vehicleNo")) {
            vm.setName(obj.getString("vehicleNo"));
        }
        if(!obj.isNull("mobileNo"))
            vm.setMobileNo(obj.getString("mobileNo"));
        if(!obj.isNull("tempTime"))
            vm.setTempTime(obj.optLong("tempTime"));
        if(!obj.isNull("temp"))
            vm.setTemperature(obj.optDouble("temp"));
        if(!obj.isNull("subMemberEmailId"))
            vm.setSubMemberEmailId(obj.getString("subMemberEmailId"));
        if(!obj.isNull("checkedInInfo"))
            vm.setCheckInInfo(obj.getString("checkedInInfo"));
        if(!obj.isNull("jetDriverId"))
            vm.setJetDriverId(obj.optLong("jetDriverId"));
        if(!obj.isNull("jetCheckInId"))
            vm.setJetCheckInId(obj.optLong("jetCheckInId"));
        if(!obj.isNull("assignedJetDrop"))
            vm.setAssignedJetDrop(obj.optBoolean("assignedJetDrop"));

        // Check-in Type
        if(!obj.isNull("chkType")) {
            // A new check-in model replaces any earlier one, so check-in fields missing from this
            // JSON are not carried over.
            UserCheckInModel checkInModel = new UserCheckInModel();
            checkInModel.setChkType(obj.getString("chkType"));

            //Check-in Time
            if(!obj.isNull("chkTime"))
                checkInModel.setChkTime(obj.optLong("chkTime"));

            //Check-in Latitude
            if(!obj.isNull("chkLat"))
                checkInModel.setChkLat(AppUtils.roundTo4Places(obj.optDouble("chkLat")));

            //Check-in Longitude
            if(!obj.isNull("chkLong"))
                checkInModel.setChkLong(AppUtils.roundTo4Places(obj.optDouble("chkLong")));

            //Check-in BY
            if(!obj.isNull("chkInBy"))
                checkInModel.setChkInBy(obj.getString("chkInBy"));
            vm.setCheckInModel(checkInModel);
        }

        if(!obj.isNull("memberType"))
            vm.setMemberType(obj.optString("memberType"));

        // The existing log is reused so that fields absent from the JSON keep their previous
        // values. A new LocationLogParent is created only when the member has none.
        LocationLogParent log = vm.getLocationLog();
        if(log == null)
            log = new LocationLogParent();

        if(!obj.isNull("address")) {
            String addressStr = obj.getString("address");
            // Blank values and "NA" in any letter case, such as "na", are ignored and the old
            // address is kept.
            if(!TextUtils.isEmpty(addressStr) && !addressStr.equalsIgnoreCase("NA")) {
                //address has been found
                log.setAddressString(addressStr);
            }
        }

        //check LATLNG, if it has changed then address status has to be changed to unknown
        if(!obj.isNull("latitude")) {
            double latitude = AppUtils.roundTo4Places(obj.optDouble("latitude"));
            // The status changes only when the value differs from the stored one. A stored 12.3456
            // against an incoming 12.3456 leaves both the status and the log as they were.
            if(latitude != log.getLatitude()) {
                vm.setAddressStatus(-1);
                log.setLatitude(latitude);
            }
        }

        if(!obj.isNull("longitude")) {
            double longitude = AppUtils.roundTo4Places(obj.optDouble("longitude"));
            if(longitude != log.getLongitude()) {
                vm.setAddressStatus(-1);
                log.setLongitude(longitude);
            }
        }

        if(!obj.isNull("startTime"))
            log.setStartTime(obj.optLong("startTime"));

        if(!obj.isNull("endTime"))
            log.setEndTime(obj.optLong("endTime"));

        if(!obj.isNull("speed"))
            log.setSpeed((float) obj.optDouble("speed"));

        if(!obj.isNull("batteryLevel"))
            log.setBatteryLevel(obj.optInt("batteryLevel"));

        // Needed when a new log was created above; otherwise it sets the same object again.
        vm.setLocationLog(log);

        if(!obj.isNull("polyLine"))
            vm.setRouteUrl(obj.getString("polyLine"));
        if(!obj.isNull("checkInTypeOrdinal"))
            vm.setCheckIn(obj.optInt("checkInTypeOrdinal"));
        if(!obj.isNull("kidName")) {
            String kidName = obj.getString("kidName");
            // An empty kid name is ignored, keeping any earlier one.
            if(!TextUtils.isEmpty(kidName)) {
                vm.setKidName(kidName);
            }
        }
        if(!obj.isNull("nfcTagId"))
            vm.setNfcId(obj.optString("nfcTagId"));
        if(!obj.isNull("joinedDate"))
            vm.setJoinedDate(obj.optLong("joinedDate"));
        if(!obj.isNull("parentImageUrl"))
            vm.setParentImageUrl(obj.getString("parentImageUrl"));
        if(!obj.isNull("distancePolyLine")) {
            vm.setDistanceUrl(obj.getString("distancePolyLine"));
        }

        //vehicle status
        if(!obj.isNull("ignitionEvent")) {
            String status = obj.getString("ignitionEvent");
            // "ON" in any case, such as "on", gives status 1. Any other string, empty included,
            // gives 0, and a missing key leaves the status unchanged.
            if(!TextUtils.isEmpty(status) && status.equalsIgnoreCase("ON")) {
                vm.setVehicleStatus(1);
            }else{
                vm.setVehicleStatus(0);
            }
        }

        if(!obj.isNull("groupId"))
            vm.setGroupId(obj.optLong("groupId"));

        if(!obj.isNull("ignitionTime"))
            vm.setIgnitionTime(obj.optLong("ignitionTime"));

    }

    /**
     * Only the four listed fields appear; serialId and the inherited fields are left out.
     */
    @Override
    public String toString() {
        return "VehicleMember{" +
                "groupId=" + groupId +
                ", ignitionTime=" + ignitionTime +
                ", parentId=" + parentId +
                ", airDistance=" + airDistance +
                '}';
    }
}
