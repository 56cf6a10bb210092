/*
 * Builds a vehicle snapshot from a JSON object through the static fromJson factory and exposes it
 * through getters. fromJson copies each scalar key only when it is present and non-null, and takes
 * the ignition status from either of two keys. It also converts the tempDeviceList and
 * doorStatusList arrays into DeviceNameModel lists. fromJson never fills the temperature and door
 * status item lists; callers attach those later through their setters.
 */
package com.daltano.app.senior.model;

import com.daltano.app.senior.temperature.DoorStatusItem;
import com.daltano.app.senior.temperature.TemperatureStatusItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VehicleModel implements Serializable {
    private double latitude;
    private double longitude;
    private String vehicleNo;
    /**
     * parentId and id are primitive longs, so an absent key leaves them at 0.
     */
    private long parentId;
    private long id;

    /**
     * deviceType, mobileNo and deviceId are held as Strings, exactly as the JSON gives them.
     */
    private String deviceType;
    private String mobileNo;
    private String deviceId;

    /**
     * These are floats: fromJson reads doubles and narrows them, so each value is rounded to the
     * nearest float and some precision is lost.
     */
    private float speed;
    private float distance;
    private String ignitionStatus;
    private long ignitionTime;
    private long startTime;
    private String address;
    /**
     * These lists stay null when the JSON lacks the key or gives an empty array, so callers must
     * check for null before iterating.
     */
    private List<DeviceNameModel> temperatureDeviceList;
    private List<DeviceNameModel> doorDeviceList;

    /**
     * Boxed, unlike parentId, so an absent groupId stays null.
     */
    private Long groupId;

    /**
     * Not read from JSON; these lists are set only through their setters and are null until then.
     */
    private List<TemperatureStatusItem> tempStatusControllers;
    private List<DoorStatusItem> doorStatusControllers;

    public VehicleModel() {
    }

    /**
     * Returns a new model on each call. getLong, getDouble and getString throw JSONException when
     * a present value cannot be converted, for example a parentId given as "abc", so one bad field
     * fails the whole parse.
     */
    public static VehicleModel fromJson(JSONObject jsonObject) throws JSONException {
        VehicleModel vehicleModel = new VehicleModel();

        if (!jsonObject.isNull("vehicleNo")) {
            vehicleModel.vehicleNo = jsonObject.getString("vehicleNo");
        }
        if (!jsonObject.isNull("parentId")) {
            // getLong is strict here, unlike the optLong used in RsaPolicyModel.parseJson, which
            // gives 0 instead of throwing.
            vehicleModel.parentId = jsonObject.getLong("parentId");
        }
        if (!jsonObject.isNull("id")) {
            vehicleModel.id = jsonObject.getLong("id");
        }
        if (!jsonObject.isNull("startTime")) {
            vehicleModel.startTime = jsonObject.getLong("startTime");
        }
        if (!jsonObject.isNull("groupId")) {
            vehicleModel.groupId = jsonObject.getLong("groupId");
        }
        if (!jsonObject.isNull("deviceType")) {
            vehicleModel.deviceType = jsonObject.getString("deviceType");
        }
        if (!jsonObject.isNull("address")) {
            vehicleModel.address = jsonObject.getString("address");
        }
        if (!jsonObject.isNull("mobileNo")) {
            vehicleModel.mobileNo = jsonObject.getString("mobileNo");
        }
        if (!jsonObject.isNull("deviceId")) {
            vehicleModel.deviceId = jsonObject.getString("deviceId");
        }
        if (!jsonObject.isNull("latitude")) {
            vehicleModel.latitude = jsonObject.getDouble("latitude");
        }
        if (!jsonObject.isNull("longitude")) {
            vehicleModel.longitude = jsonObject.getDouble("longitude");
        }
        if (!jsonObject.isNull("speed")) {
            vehicleModel.speed = (float) jsonObject.getDouble("speed");
        }
        if (!jsonObject.isNull("distance")) {
            vehicleModel.distance = (float) jsonObject.getDouble("distance");
        }
        if (!jsonObject.isNull("ignitionStatus")) {
            // ignitionStatus takes precedence: when both keys are present, ignitionEvent is
            // ignored, and when neither is present the field stays null.
            vehicleModel.ignitionStatus = jsonObject.getString("ignitionStatus");
        } else if (!jsonObject.isNull("ignitionEvent")) {
            vehicleModel.ignitionStatus = jsonObject.getString("ignitionEvent");
        }
        if (!jsonObject.isNull("ignitionTime")) {
            vehicleModel.ignitionTime = jsonObject.getLong("ignitionTime");
        }
        if (!jsonObject.isNull("tempDeviceList")) {
            // getJSONArray throws JSONException when the value is not an array.
            JSONArray jsonArray = jsonObject.getJSONArray("tempDeviceList");
            // An array of length 0 skips list creation, so [] and a missing key look the same to
            // callers.
            if (!(jsonArray.length() == 0)) {
                vehicleModel.temperatureDeviceList = new ArrayList<>();
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject json = jsonArray.getJSONObject(a);
                    // Each element is parsed by DeviceNameModel.fromJson in array order;
                    // getJSONObject throws if an element is not an object, which aborts the whole
                    // parse.
                    DeviceNameModel deviceNameModel = DeviceNameModel.fromJson(json);
                    vehicleModel.temperatureDeviceList.add(deviceNameModel);
                }
            }
        }

        // Door devices are read from the doorStatusList key into doorDeviceList, using the same
        // rules as the temperature list.
        if (!jsonObject.isNull("doorStatusList")) {
            JSONArray jsonArray = jsonObject.getJSONArray("doorStatusList");
            if (!(jsonArray.length() == 0)) {
                vehicleModel.doorDeviceList = new ArrayList<>();
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject json = jsonArray.getJSONObject(a);
                    DeviceNameModel deviceNameModel = DeviceNameModel.fromJson(json);
                    vehicleModel.doorDeviceList.add(deviceNameModel);
                }
            }
        }

        // distance, deviceType, mobileNo and deviceId have no getters, so they are visible only
        // through toString.
        return vehicleModel;
    }

    public double getLatitude() {
        return latitude;
    }

    public Long getGroupId() {
        return groupId;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getId() {
        return id;
    }

    public float getSpeed() {
        return speed;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIgnitionStatus() {
        return ignitionStatus;
    }

    public long getIgnitionTime() {
        return ignitionTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the live list, or null; see fromJson for when it is null.
     */
    public List<DeviceNameModel> getTemperatureDeviceList() {
        return temperatureDeviceList;
    }

    public List<DeviceNameModel> getDoorDeviceList() {
        return doorDeviceList;
    }

    public List<TemperatureStatusItem> getTempStatusControllers() {
        return tempStatusControllers;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setTempStatusControllers(List<TemperatureStatusItem> tempStatusController) {
        this.tempStatusControllers = tempStatusController;
    }

    public List<DoorStatusItem> getDoorStatusControllers() {
        return doorStatusControllers;
    }

    public void setDoorStatusControllers(List<DoorStatusItem> doorStatusControllers) {
        this.doorStatusControllers = doorStatusControllers;
    }

    @Override
    public String toString() {
        // The address is printed under the label addressString.
        return "VehicleModel{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", vehicleNo='" + vehicleNo + '\'' +
                ", parentId=" + parentId +
                ", id=" + id +
                ", deviceType='" + deviceType + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", speed=" + speed +
                ", distance=" + distance +
                ", ignitionStatus='" + ignitionStatus + '\'' +
                ", ignitionTime=" + ignitionTime +
                ", startTime=" + startTime +
                ", addressString='" + address + '\'' +
                ", temperatureDeviceList=" + temperatureDeviceList +
                ", doorDeviceList=" + doorDeviceList +
                ", groupId=" + groupId +
                ", tempStatusControllers=" + tempStatusControllers +
                ", doorStatusControllers=" + doorStatusControllers +
                '}';
    }
}
