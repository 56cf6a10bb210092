/*
 * Shows a form for one route stop (name, mobile number, product, flat number, time and address),
 * fills it from the fragment arguments, and hands the stop back either as the hosting activity's
 * result or by posting it to a server. onCreateView reads the arguments and shapes the form by
 * buildType, and onClick sends taps to the map picker, the date picker or the add action. A
 * location picked on the map arrives in onActivityResult and is kept in addresses. When the stop
 * is copied into routeElement, addresses takes precedence over the argument address. For buildType
 * 3 the stop is posted as a one-item route list, and the activity finishes only on a success
 * status; for other types setResultAndExit validates the form and returns the values in an Intent.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.callback.TimeCallback;
import com.daltano.app.senior.model.RouteElement;
import com.vehicle.app.vd.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewBizRouteStopFrag extends CustomFragment {

    /**
     * Starting coordinates from the arguments; they seed the map picker and are used for the stop
     * when no location has been picked.
     */
    double latitude, longitude;
    View returnView;
    AppCompatActivity mActivity;
    TextInputLayout til_stop_name, til_flat_no, til_product_name, til_mobile_number;
    EditText et_meeting_time;

    String stopName;
    String address;
    /**
     * Zero means no time: the time row is hidden at creation and the posted JSON leaves out
     * reportTime.
     */
    long reportTime;
    TextView btn_add_stop, btn_edit_location;
    TextView tv_address;
    GroupMember selfInfo, memberInfo;

    /**
     * Null until the map picker returns a location; once set, its address line and coordinates
     * replace address, latitude and longitude in the stop.
     */
    Address addresses;
    /**
     * Picks the form variant: 1 requires a flat number, 2 hides the product and flat fields, 3
     * relabels the time as delivery time and posts to the server. It stays 0 when there are no
     * arguments.
     */
    int buildType = 0;
    /**
     * One instance is reused, and each press of the add button overwrites its fields.
     */
    RouteElement routeElement = new RouteElement();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The inflated view is cached, so setup runs once per fragment instance and later calls
        // return the same view with whatever the user has entered.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.add_new_biz_stop, container, false);
            mActivity = (AppCompatActivity) getActivity();

            til_stop_name = returnView.findViewById(R.id.til_stop_name);
            til_mobile_number = returnView.findViewById(R.id.til_mobile_number);
            til_product_name = returnView.findViewById(R.id.til_product_name);
            til_flat_no = returnView.findViewById(R.id.til_flat_no);
            et_meeting_time = returnView.findViewById(R.id.et_meeting_time);
            tv_address = returnView.findViewById(R.id.tv_address);

            btn_edit_location = returnView.findViewById(R.id.btn_edit_location);
            btn_edit_location.setOnClickListener(this);
            btn_add_stop = returnView.findViewById(R.id.btn_add_stop);
            btn_add_stop.setOnClickListener(this);

            // Absent keys read as defaults: 0 for numbers, null for strings and members.
            if (getArguments() != null) {
                stopName = getArguments().getString("stopName");
                address = getArguments().getString("address");
                latitude = getArguments().getDouble("latitude");
                longitude = getArguments().getDouble("longitude");
                buildType = getArguments().getInt("buildType");
                reportTime = getArguments().getLong("reportTime");

                selfInfo = (GroupMember) getArguments().get("selfInfo");
                memberInfo = (GroupMember) getArguments().get("memberInfo");
            }

            if (buildType == 2) {

                // The mobile field stays visible, relabelled as alert distance, only for a
                // hardware member; otherwise it is hidden.
                if (GroupMember.isHardware(memberInfo))
                    til_mobile_number.setHint( getString(R.string.alert_distance));
                else
                    til_mobile_number.setVisibility(View.GONE);
                til_product_name.setVisibility(View.GONE);
                til_flat_no.setVisibility(View.GONE);
            } else if (buildType == 3) {
                TextInputLayout til_meeting_time = returnView.findViewById(R.id.til_meeting_time);
                til_meeting_time.setHint(getString(R.string.delivery_time));
                et_meeting_time.setHint(R.string.delivery_time);
            }

            if (reportTime == 0)
                returnView.findViewById(R.id.rl_time).setVisibility(View.GONE);
            else
                et_meeting_time.setText(AppUtils.formatDateWithOptionalTime(reportTime));

            til_stop_name.getEditText().setText(stopName);
            tv_address.setText(address);


            returnView.findViewById(R.id.btn_edit_time).setOnClickListener(this);
            til_stop_name.getEditText().setText(stopName);
            returnView.findViewById(R.id.rl_time).setOnClickListener(this);
            tv_address.setText(address);
        }

        return returnView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_edit_location) {
            goToLocationChooseMapsActivity(latitude, longitude);
        } else if (v.getId() == R.id.btn_add_stop) {

            // The route element takes the location picked on this screen, or the one from the
            // arguments when none was picked, along with the form values.
            String address = this.address;
            double latitude = this.latitude;
            double longitude = this.longitude;
            if (addresses != null) {
                address = addresses.getAddressLine(0);
                latitude = addresses.getLatitude();
                longitude = addresses.getLongitude();
            }
            routeElement.setAddress(address);
            routeElement.setLatitude(latitude);
            routeElement.setLongitude(longitude);
            routeElement.setReportTime(reportTime);

            // The stop name fills both stopName and customerName, and the product field feeds
            // vehicleNo.
            routeElement.setStopName(til_stop_name.getEditText().getText().toString());
            routeElement.setCustomerMob(til_mobile_number.getEditText().getText().toString());
            routeElement.setVehicleNo(til_product_name.getEditText().getText().toString());
            routeElement.setCustomerName(til_stop_name.getEditText().getText().toString());
            routeElement.setFlatNo(til_flat_no.getEditText().getText().toString());

            // Only setResultAndExit checks the form; the server path posts whatever routeElement
            // holds.
            if (buildType == 3) {
                sendDataToServer();
            } else {
                setResultAndExit();
            }

        } else if (v.getId() == R.id.btn_edit_time || v.getId() == R.id.rl_time) {
            // The picked time updates the field and reportTime, but routeElement copies reportTime
            // only when add is pressed, so the new time takes effect on the next press.
            final TimeCallback timer = new TimeCallback() {
                @Override
                public void onTimeout(long time) {
                    reportTime = time;
                    et_meeting_time.setText(AppUtils.formatDateWithOptionalTime(reportTime));
                }
            };
            AppUtils.showDatePicker(mActivity, timer);
        }


    }

    /**
     * Builds a one-element array from routeElement, so onClick must fill routeElement first.
     * wayPointId is fixed at 1, and the day name is derived from reportTime even when it is 0.
     */
    private JSONArray getRouteArray() throws JSONException {

        JSONArray list = new JSONArray();

        JSONObject object = new JSONObject();
        object.put("latitude", routeElement.getLatitude());
        object.put("longitude", routeElement.getLongitude());
        object.put("wayPointId", 1);
        object.put("day", AppUtils.getDayName(routeElement.getReportTime()));
        object.put("meetingPlaceName", routeElement.getStopName());
        object.put("meetingPlaceAddr", routeElement.getAddress());

        object.put("customerMob", routeElement.getCustomerMob());
        object.put("vehicleNo", routeElement.getVehicleNo());
        object.put("customerName", routeElement.getCustomerName());
        object.put("flatNo", routeElement.getFlatNo());

        // A reportTime of 0 leaves the key out, so the server gets no time for the stop.
        if (routeElement.getReportTime() > 0)
            object.put("reportTime", routeElement.getReportTime());


        list.put(object);


        return list;
    }

    /**
     * Shows a dialog that a tap outside cannot cancel, then posts parentId and memberType from
     * selfInfo and memberId from memberInfo, both taken from the arguments. If a JSONException is
     * thrown, the request is still sent with the keys added before it.
     */
    public void sendDataToServer() {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", selfInfo.getParentId());
            jsonObject.put("memberId", memberInfo.getMemberId());
            jsonObject.put("type", "routeEdit");
            jsonObject.put("list", getRouteArray());
            jsonObject.put("isTemporary", true);
            jsonObject.put("memberType", selfInfo.getMemberType());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        apiClient.post("https://app.tracker.example/add-member-route", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // onDestroy nulls mActivity, so a response that arrives after the fragment is
                // destroyed is dropped here.
                if (mActivity == null) return;

                // 100 means the request went through; -100 carries a message to show
                if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else if (response.body != null) {
                    try {
                        JSONObject json = new JSONObject(response.body);
                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                            Intent intentData = new Intent();
                            mActivity.setResult(Activity.RESULT_OK, intentData);
                            mActivity.finish();
                        } else if (json.has("err")) {
                            JSONObject error = json.getJSONObject("err");
                            if (error.has("errorMessage")) {
                                String errorMessage = error.getString("errorMessage");
                                AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached after every branch above, including a body that fails to parse, so the
                // dialog closes in each of those cases.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * The checks run in order, and the first that fails shows a toast and keeps the screen open.
     * The location check passes if either the argument address or a picked location exists. On
     * success, the picked Address (null if none was picked) goes under "Message", with the form
     * fields and the whole routeElement beside it.
     */
    private void setResultAndExit() {
        if (TextUtils.isEmpty(til_stop_name.getEditText().getText()))
            AppUtils.showToast(mActivity, "Stop name cannot be emty");
        else if (address == null && addresses == null)
            AppUtils.showToast(mActivity, "Please select a location first");
        else if (buildType == 1 && TextUtils.isEmpty(til_flat_no.getEditText().getText()))
            AppUtils.showToast(mActivity, "Please enter flat number");
        else {
            Intent intentData = new Intent();
            intentData.putExtra("Message", addresses);
            intentData.putExtra("stopName", til_stop_name.getEditText().getText().toString());
            intentData.putExtra("reportTime", reportTime);

            intentData.putExtra("customerMob", til_mobile_number.getEditText().getText().toString());
            intentData.putExtra("vehicleNo", til_product_name.getEditText().getText().toString());
            intentData.putExtra("customerName", til_stop_name.getEditText().getText().toString());
            intentData.putExtra("flatNo", til_flat_no.getEditText().getText().toString());

            intentData.putExtra("routeElement", routeElement);

            mActivity.setResult(Activity.RESULT_OK, intentData);
            mActivity.finish();
        }
    }

    /**
     * Always passes the argument coordinates, since picking a location never updates these fields.
     * The picker is started on the activity, so its result reaches the activity's
     * onActivityResult.
     */
    private void goToLocationChooseMapsActivity(double latitude, double longitude) {
        Intent intent = new Intent(mActivity,
                LocationChooseMapsActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        mActivity.startActivityForResult(intent, 676);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is read as a picker result, whatever the requestCode, and data must
        // carry extras holding "Message".
        if (Activity.RESULT_OK == resultCode) {
            Address addr = data.getExtras().getParcelable("Message");

            if (addr != null) {
                String address = addr.getAddressLine(0);
                double latitude = addr.getLatitude();
                double longitude = addr.getLongitude();
                // Only addresses and the label change; the latitude and longitude fields keep
                // their argument values.
                addresses = addr;
                tv_address.setText(address);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled so that a server response arriving later hits the null check in the callback.
        mActivity = null;
    }
}
