/*
 * Collects a meeting's subject, company and person name and sends a START meeting check-in with
 * the device's current coordinates. Validation requires a person name, GPS turned on and a known
 * location from LocationTracker2; only then is the JSON built and posted. A SUCCESS response whose
 * payLoad carries meetingId ends the activity with RESULT_OK and that id. The progress dialog and
 * mActivity are shared with onDestroy, which dismisses the dialog and clears mActivity.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.client.LocationTracker2;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StartMeetingDesc extends CustomFragment {

    AppCompatActivity mActivity;
    /**
     * Inflated once and cached, so later onCreateView calls return the same view with its typed
     * text and do not attach the listeners twice.
     */
    View returnView;
    EditText et_subject, et_company_name, et_person_name;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    long parId;
    private ProgressDialog mProgressDialog;

    public StartMeetingDesc() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.meeting_desc, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
            }
            et_subject = returnView.findViewById(R.id.et_subject);
            et_company_name = returnView.findViewById(R.id.et_company_name);
            et_person_name = returnView.findViewById(R.id.et_person_name);
            et_person_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

                    // keyCode holds the IME action id here, so the check accepts either a hardware
                    // Enter key event or the Done action. Returning false leaves default handling
                    // in place.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                        validateAndHandleResponse();
                    }
                    return false;
                }
            });
            returnView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndHandleResponse();
                }
            });
        }
        return returnView;
    }

    /**
     * Subject and company may be empty; only the person name is required. The checks run in order:
     * GPS off opens the location settings request with code 801, and a null location shows a
     * snackbar, each stopping before any request is made.
     */
    private void validateAndHandleResponse() {
        if (!TextUtils.isEmpty(et_person_name.getText())) {
            if (!AppUtils.isGpsEnabled(mActivity)) {
                AppUtils.requestLocationSettings(mActivity, 801);
                return;
            }
            if (LocationTracker2.currentLocation == null) {
                AppUtils.showSnackbar(mActivity, mActivity.getResources().getString(R.string.location_not_available_message));
                return;
            }
            try {
                getData(getStartOfMeetingJson(et_subject.getText().toString(), et_company_name.getText().toString(), et_person_name.getText().toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(mActivity, "Please write person name");
        }

    }

    /**
     * Reads LocationTracker2.currentLocation without a null check, relying on
     * validateAndHandleResponse having checked it just before. checkInTime is the device clock in
     * epoch milliseconds.
     */
    private JSONObject getStartOfMeetingJson(String subject, String companyName, String personName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "Meeting");
        jsonObject.put("checkInLatitude", LocationTracker2.currentLocation.getLatitude());
        jsonObject.put("checkInLongitude", LocationTracker2.currentLocation.getLongitude());
        jsonObject.put("subject", subject);
        jsonObject.put("companyName", companyName);
        jsonObject.put("personName", personName);
        jsonObject.put("checkInType", AppConstants.CheckInStatus.START.toString());
        jsonObject.put("parentId", parId);
        jsonObject.put("checkInTime", System.currentTimeMillis());
        return jsonObject;
    }

    public void getData(JSONObject jsonObject) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        mProgressDialog = progressDialog;
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ViewUtils.hideKeyboard(et_person_name);
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        apiClient.post("https://tracker.example/attendance-or-metting-checkin", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                // Once onDestroy has cleared mActivity, the response is ignored entirely,
                // including the dialog dismissal.
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(apiResponse.body)) {
                            Logger.debug("StartMeetingDesc", apiResponse.body);
                            try {
                                JSONObject jsonObject = new JSONObject(apiResponse.body);
                                // Finishing needs all three conditions plus a meetingId key in the
                                // payload. Other success bodies just close the dialog and leave
                                // the form open. optLong returns 0 if the meetingId value is not
                                // numeric.
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS") && jsonObject.has("payLoad")) {
                                    JSONObject payLoad = jsonObject.getJSONObject("payLoad");
                                    if (payLoad.has("meetingId")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("meetingId", payLoad.optLong("meetingId"));
                                        mActivity.setResult(Activity.RESULT_OK, intent);
                                        mActivity.finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the fragment's window. Clearing
        // mActivity makes pending responses skip their UI work.
        ViewUtils.hideKeyboard(returnView);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mActivity = null;
    }
}
