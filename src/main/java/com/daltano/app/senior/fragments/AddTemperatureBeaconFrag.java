/*
 * A form fragment that shows a beacon name and id passed in its arguments, takes a minimum and
 * maximum temperature, and on the add button posts them to the server with the group id and the
 * stored parent id. If the reply has status SUCCESS and a non-null payLoad, the returned number
 * and the sent device id are stored in ChildPreferences, a settings sync starts and the host
 * activity finishes. Otherwise an error message from the body or the client is shown as a toast.
 * sendDialog and mActivity link the request to onDestroy: onDestroy closes a dialog still showing,
 * and a callback that arrives after it does nothing.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.receiver.SettingsSyncHelper;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTemperatureBeaconFrag extends CustomFragment {
    /**
     * Inflated layout kept for the fragment's life, so later onCreateView calls return it without
     * finding views or setting the listener again.
     */
    View returnView;
    /**
     * Host activity taken when the view is first made and set to null in onDestroy; the response
     * callback tests it to skip all UI work once the fragment is destroyed.
     */
    AppCompatActivity mActivity;
    TextView btn_add, et_device_name, et_device_id;
    TextView et_max_temp, et_min_temp;
    /**
     * Group id from the arguments; stays 0 when there are no arguments and is then posted as 0.
     */
    long grpId = 0;
    String beaconId, deviceName;
    /**
     * Dialog of the latest sendDataToServer call, held so onDestroy can close it if the response
     * has not arrived yet.
     */
    ProgressDialog sendDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.add_temperature_beacon_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Without arguments, beaconId and deviceName stay null and both text fields start
            // empty.
            if (getArguments() != null) {
                grpId = getArguments().getLong("groupId");
                beaconId=getArguments().getString("beaconId");
                deviceName=getArguments().getString("name");
            }
            et_device_name = returnView.findViewById(R.id.et_device_name);
            et_device_name.setText(deviceName);
            et_device_id = returnView.findViewById(R.id.et_device_id);
            et_device_id.setText(beaconId);
            et_min_temp = returnView.findViewById(R.id.et_min_temp);
            et_max_temp = returnView.findViewById(R.id.et_max_temp);
            btn_add = returnView.findViewById(R.id.btn_add);
            btn_add = returnView.findViewById(R.id.btn_add);
            // The fragment itself handles clicks; onClick sends only the add button on to
            // sendDataToServer.
            btn_add.setOnClickListener(this);

        }
        return returnView;
    }


    /**
     * Builds the payload from the current field text and posts it. The dialog is dismissed in the
     * callback while the fragment still holds its activity, and otherwise in onDestroy.
     */
    public void sendDataToServer() {
        final ProgressDialog m_Dialog = new ProgressDialog(mActivity);
        m_Dialog.setMessage(getResources().getString(R.string.loading_message));
        m_Dialog.show();
        sendDialog = m_Dialog;

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        String url = "https://app.tracking-service.example/temp/device-map";
        JSONObject jPayload=null;
        jPayload = new JSONObject();
        // The id is read once and captured by the callback, so the value saved on success is the
        // one that was sent, even if the field is edited while the request runs.
        final String deviceId = et_device_id.getText().toString();
        try {
            jPayload.put("groupId", grpId);
            jPayload.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            // Both temperatures go out as raw field text with no parsing, so an empty field is
            // posted as an empty string.
            jPayload.put("rangeFrom", et_min_temp.getText().toString());
            jPayload.put("deviceId", deviceId);
            jPayload.put("rangeTo", et_max_temp.getText().toString());
            jPayload.put("name", et_device_name.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post(url, jPayload, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(apiResponse.body)) {
                            Logger.debug("AddTemperatureBeaconFrag", apiResponse.body);
                            try {
                                JSONObject jo = new JSONObject(apiResponse.body);
                                // The status match ignores case; the err branch is taken only when
                                // status is missing or not SUCCESS.
                                if (jo.has("status") && jo.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    // A SUCCESS reply without payLoad leaves the screen open with
                                    // no message; only the dialog is closed below.
                                    if (!jo.isNull("payLoad")) {
                                        long payload = jo.optLong("payLoad");
                                        ChildPreferences.getInstance(mActivity).setTempDeviceId(payload);
                                        ChildPreferences.getInstance(mActivity).setTempBeaconId(deviceId);
                                        SettingsSyncHelper.syncSettings(MyApplication.getInstance());
                                        mActivity.finish();
                                    }
                                } else if (jo.has("err")) {
                                    JSONObject err = jo.getJSONObject("err");
                                    String errorMessage = err.getString("errorMessage");
                                    String errorCode = err.optString("errorCode");
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, com.vehicle.app.vd.R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every outcome while mActivity is set, so the dialog closes once the
                    // response is handled; when mActivity is null, onDestroy has already closed
                    // it.
                    if (m_Dialog != null && m_Dialog.isShowing()) {
                        m_Dialog.dismiss();
                    }
                }
            }
        });
    }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (sendDialog != null && sendDialog.isShowing()) {
                sendDialog.dismiss();
            }
            // Clearing the reference makes a response that arrives late skip its whole body.
            mActivity = null;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_add) {
                sendDataToServer();
            }
        }
    }
