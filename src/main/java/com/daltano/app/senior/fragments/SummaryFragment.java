/*
 * Collects a free-text meeting summary and posts it, with the device's last known coordinates and
 * the current time, as a completed check-out for the meeting whose id arrives in the fragment
 * arguments. The submit button runs a GPS and location check, builds the JSON body, then sends it.
 * A confirmed success sets RESULT_OK on the host activity and finishes it. The activity reference
 * is shared with the response callback and cleared in onDestroy, so a reply that arrives after
 * destruction does nothing.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class SummaryFragment extends CustomFragment {
    View returnView;
    long meetingId;
    AppCompatActivity mActivity;
    EditText et_summary;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so a repeat call returns the same view
        // without reading the arguments or attaching listeners again. Without a "meetingId"
        // argument, meetingId stays 0.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.summary, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                meetingId = getArguments().getLong("meetingId");
            }

            et_summary = returnView.findViewById(R.id.et_summary);

            returnView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndHandleResponse();
                }
            });
        }
        return returnView;
    }

    private void validateAndHandleResponse() {
        // Three outcomes: GPS off starts the location settings request, GPS on but no fix yet
        // shows a snackbar, and only with a fix is the request built and sent. A JSONException
        // while building is printed and nothing is sent.
        if (AppUtils.isGpsEnabled(mActivity)) {
            if (LocationTracker2.lastLog == null) {
                AppUtils.showSnackbar(mActivity, mActivity.getResources().getString(R.string.location_not_available_message));
            } else {
                try {
                    getData(getEndOfMeetingJson(et_summary.getText().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppUtils.requestLocationSettings(mActivity, 801);
        }
    }

    /**
     * Reads LocationTracker2.lastLog without a null check, so callers must first confirm it is
     * set, as validateAndHandleResponse does. checkOutTime is epoch milliseconds from the device
     * clock.
     */
    private JSONObject getEndOfMeetingJson(String summary) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "Meeting");
        jsonObject.put("checkOutLatitude", LocationTracker2.lastLog.getLatitude());
        jsonObject.put("checkOutLongitude", LocationTracker2.lastLog.getLongitude());
        jsonObject.put("summary", summary);
        jsonObject.put("meetingId", meetingId);
        jsonObject.put("checkInType", AppConstants.CheckInStatus.COMPLETE.toString());
        jsonObject.put("checkOutTime", System.currentTimeMillis());
        return jsonObject;
    }

    public void getData(JSONObject mParam) {
        // This dialog is dismissed inside the response callback while mActivity is still set, or
        // in onDestroy otherwise.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        // Kept in a field so onDestroy can reach the same dialog that the callback captured
        // locally.
        mProgressDialog = progressDialog;
        ViewUtils.hideKeyboard(et_summary);

        ApiClient.getInstance(mActivity).post("https://api.fleet.example/attendance-or-metting-checkout", mParam, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse mApiResponse) {
                // Once onDestroy has nulled mActivity the whole reply is ignored, including the
                // dismiss below.
                if (mActivity != null) {
                    if (mApiResponse != null && mApiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(mApiResponse.body)) {

                            Logger.debug("SummaryFragment", mApiResponse.body);

                            try {
                                JSONObject mainObj = new JSONObject(mApiResponse.body);
                                // Only a "status" equal to SUCCESS, in any letter case, closes the
                                // screen; any other status, or an empty body, leaves the screen
                                // open with no message.
                                if (mainObj.has("status") && mainObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("meetingId", 0);
                                    mActivity.setResult(Activity.RESULT_OK,returnIntent);
                                    mActivity.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (mApiResponse != null && mApiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        // A FAILURE code shows the response's own message; a null response or any
                        // other code falls to the generic server error toast.
                        Toast.makeText(mActivity, mApiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }

                    // Reached after every branch above, so the dialog closes whether the check-out
                    // succeeded, failed or could not be parsed.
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
        ViewUtils.hideKeyboard(returnView);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Clearing the reference makes a callback still pending skip its UI work instead of
        // touching a destroyed activity.
        mActivity = null;
    }
}
