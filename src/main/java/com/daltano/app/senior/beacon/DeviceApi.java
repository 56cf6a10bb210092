package com.daltano.app.senior.beacon;

import android.content.Context;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's server for what it knows of a beacon: POST temp/device-info {parentId, deviceId}
 * answers payLoad {deviceId, name} (the name the account registered the beacon under, else the
 * name of the Estimote device), or a FAILURE when the device is unknown.
 */
public class DeviceApi {
    private static final String TAG = Logger.makeLogTag(DeviceApi.class);
    static final String URL = "https://app.tracking-service.example/temp/device-info";

    /** The result of one lookup, on the main thread. */
    public interface Callback {
        /** info is null when the server does not know the device or could not be reached. */
        void onResult(BeaconInfo info);
    }

    private final Context context;

    public DeviceApi() {
        this(MyApplication.getInstance());
    }

    public DeviceApi(Context context) {
        this.context = context;
    }

    public void fetch(final String deviceId, final Callback callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("parentId", ChildPreferences.getInstance(context).getParentId());
            payload.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(context).post(URL, payload, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                callback.onResult(parse(deviceId, response));
            }
        });
    }

    static BeaconInfo parse(String deviceId, ApiClient.ApiResponse response) {
        if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS || response.body == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(response.body);
            if (!"SUCCESS".equalsIgnoreCase(jo.optString("status")) || jo.isNull("payLoad")) {
                Logger.debug(TAG, "No beacon info for " + deviceId, response.body);
                return null;
            }
            JSONObject payLoad = jo.getJSONObject("payLoad");
            return new BeaconInfo(payLoad.optString("deviceId", deviceId), payLoad.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
