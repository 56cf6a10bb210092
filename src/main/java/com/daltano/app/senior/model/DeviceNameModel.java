/*
 * Represents one temperature device and its readings, built from a JSON object by fromJson.
 * fromJson maps id, vehicleNo, time, name, tempDeviceId and status into fields, and it turns each
 * dataList element into a TemperatureReportModel, passing temperatures through AppUtils. A display
 * colour pair is fetched from ColorComboManager on the first getColorCombo call and then kept.
 */
package com.daltano.app.senior.model;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ColorComboManager;
import com.daltano.app.familyhawkutil.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceNameModel implements Serializable {
    private String deviceName;
    /**
     * Read from the integer JSON key status.
     */
    private int doorStatus;
    /**
     * startTime comes from the JSON key time; endTime is set only through setEndTime.
     */
    private long startTime;
    private long endTime;
    private long id;

    private String deviceId;
    private String vehicleNo;
    /**
     * Null unless dataList had at least one element.
     */
    private List<TemperatureReportModel> temperatureReportModels;
    private IntPair colorCombo;
    /**
     * Not set by fromJson; only setTemperature assigns it.
     */
    private double temperature;

    public final String getDeviceName() {
        return deviceName;
    }

    public final int getDoorStatus() {
        return doorStatus;
    }

    public final void setDoorStatus(int doorStatus) {
        this.doorStatus = doorStatus;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    /**
     * Builds a new model; missing or null keys leave the defaults of 0 and null. getLong and
     * getInt throw JSONException when a value cannot be read as a number, and getJSONArray and
     * getJSONObject throw when the shapes are wrong.
     */
    public static DeviceNameModel fromJson(JSONObject jsonObject) throws JSONException {
        DeviceNameModel model = new DeviceNameModel();

        if (!jsonObject.isNull("id")) {
            model.id = jsonObject.getLong("id");
        }
        if (!jsonObject.isNull("vehicleNo")) {
            model.vehicleNo = jsonObject.getString("vehicleNo");
        }

        if (!jsonObject.isNull("time")) {
            model.startTime = jsonObject.getLong("time");
        }
        if (!jsonObject.isNull("name")) {
            model.deviceName = jsonObject.getString("name");
        }

        if (!jsonObject.isNull("tempDeviceId")) {
            model.deviceId = jsonObject.getString("tempDeviceId");
        }

        if (!jsonObject.isNull("status")) {
            model.doorStatus = jsonObject.getInt("status");
        }

        if (!jsonObject.isNull("dataList")) {
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
            // An empty dataList returns early, leaving temperatureReportModels null rather than an
            // empty list.
            if (jsonArray.length() == 0) {
                return model;
            }
            model.temperatureReportModels = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                TemperatureReportModel reportModel = new TemperatureReportModel();
                if (!object.isNull("startTime")) {
                    reportModel.setStartTime(object.getLong("startTime"));
                }

                if (!object.isNull("endTime")) {
                    reportModel.setEndTime(object.getLong("endTime"));
                }

                // A temperature value is passed through AppUtils.roundToTwoPlaces with 2 as the
                // second argument, and the result replaces it. The status fallback is stored as
                // read, with no rounding, and if neither key is present the reading keeps its
                // default.
                if (!object.isNull("temperature")) {
                    reportModel.setTemperature(object.getDouble("temperature"));
                    double roundOff = AppUtils.roundToTwoPlaces(reportModel.getTemperature(), 2);
                    reportModel.setTemperature(roundOff);
                } else if (!object.isNull("status")) {
                    reportModel.setTemperature(object.getDouble("status"));
                }

                // vehicleNo becomes the reading's vehicle name and tempDeviceDataId becomes its
                // device name.
                if (!object.isNull("vehicleNo")) {
                    reportModel.setVehicleName(object.getString("vehicleNo"));
                }
                if (!object.isNull("tempDeviceDataId")) {
                    reportModel.setDeviceName(object.getString("tempDeviceDataId"));
                }
                model.temperatureReportModels.add(reportModel);
            }
        }
        return model;
    }

    public final List<TemperatureReportModel> getTemperatureReportModels() {
        return temperatureReportModels;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Fetched on the first call using the application instance and cached, so later calls return
     * the same pair.
     */
    public final IntPair getColorCombo() {
        if (colorCombo == null) {
            colorCombo = ColorComboManager.getInstance(MyApplication.getInstance()).getColorCombo();
        }
        return colorCombo;
    }


    public final double getTemperature() {
        return temperature;
    }

    public final void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DeviceNameModel{");
        sb.append("deviceName='").append(deviceName).append('\'');
        sb.append(", doorStatus=").append(doorStatus);
        // lastTime is fixed text 0, not a field.
        sb.append(", lastTime=0");
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", id=").append(id);
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", vehicleNo='").append(vehicleNo).append('\'');
        sb.append(", temperatureReportModels=").append(temperatureReportModels);
        sb.append(", colorCombo=").append(colorCombo);
        sb.append(", temperature=").append(temperature);
        sb.append('}');
        return sb.toString();
    }
}
