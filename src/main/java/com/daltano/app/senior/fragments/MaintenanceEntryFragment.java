/*
 * Collects a maintenance entry (vehicle name, odometer reading and comment) and posts it as JSON
 * with type "Maintain" and the memberId argument. The Done button runs validateData and, only when
 * that passes, sendDataToServer. That method shows a progress dialog, sends the request and
 * handles the reply in a callback. A server status of SUCCESS returns RESULT_OK and finishes the
 * host activity; errors show a toast and leave the form open. onDestroy dismisses the dialog and
 * nulls mActivity, which the callback checks so that a late reply does nothing.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceEntryFragment extends Fragment {
    /**
     * Read from the parentId and memberId arguments; only memberId goes into the request.
     */
    long parId, memberId;
    AppCompatActivity mActivity;
    View returnView;
    /**
     * Set when a request starts, so onDestroy can close a dialog that is still showing.
     */
    ProgressDialog mProgressDialog;

    EditText et_vehicle_name, et_odometer_reading, et_maintenance_comment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.maintainence_input_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        // The arguments are optional; without them both ids stay 0.
        if (getArguments() != null) {
            parId = getArguments().getLong("parentId");
            memberId = getArguments().getLong("memberId");
        }

        // Init fields.
        et_vehicle_name = returnView.findViewById(R.id.et_vehicle_name);
        et_odometer_reading = returnView.findViewById(R.id.et_odometer_reading);
        et_maintenance_comment = returnView.findViewById(R.id.et_maintenance_comment);
        Button btn_done = returnView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Nothing is sent while any field is empty.
                                            if (validateData())
                                                sendDataToServer();
                                        }
                                    }
        );

        return returnView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The response callback treats a null mActivity as gone and skips all its work.
        mActivity = null;
    }

    // Validates the fields before saving data.
    private boolean validateData() {
        // Fields are checked in the order vehicle name, comment, odometer. The first empty one
        // shows the error text followed by that field's hint and stops the check.
        if (TextUtils.isEmpty(et_vehicle_name.getText())) {
            AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.empty_field_error_msg) + et_vehicle_name.getHint(), Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(et_maintenance_comment.getText())) {
            AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.empty_field_error_msg) + et_maintenance_comment.getHint(), Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(et_odometer_reading.getText())) {
            AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.empty_field_error_msg) + et_odometer_reading.getHint(), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    public void sendDataToServer() {

        // The dialog is shown before the request and kept in two places: locally for the callback,
        // and in mProgressDialog for onDestroy.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        mProgressDialog = progressDialog;

        JSONObject con = new JSONObject();
        try {
            con.put("memberId", memberId);
            con.put("vehicleNo", et_vehicle_name.getText());
            con.put("maintainenceComment", et_maintenance_comment.getText().toString());
            // The odometer text is sent as a long, so "12500" becomes the number 12500.
            con.put("odometerReading", Long.parseLong(et_odometer_reading.getText().toString()));
            con.put("type", "Maintain");

        } catch (JSONException e) {
            // A JSON error is only printed; the request is still sent with whatever was put so
            // far.
            e.printStackTrace();
        }
        ViewUtils.hideKeyboard(returnView);

        ApiClient.getInstance(mActivity).post("https://app.backend.example/save-fuel-or-maintain-data", con, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse result) {
                // The reply can arrive after onDestroy. Then nothing runs here; onDestroy has
                // already closed the dialog.
                if (mActivity != null) {
                    // There are three outcomes. A SUCCESS status goes on to parse the body,
                    // FAILURE shows result.message, and a null result or any other status shows
                    // the generic server message.
                    if (result != null && result.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        // An empty body changes nothing except closing the dialog below.
                        if (!TextUtils.isEmpty(result.body)) {
                            Logger.debug("MaintenanceEntryFragment", result.body);
                            try {
                                JSONObject resObj = new JSONObject(result.body);
                                // Success needs a status field equal to SUCCESS in any letter
                                // case. Otherwise the errorMessage of an err object is shown, when
                                // it is not empty.
                                if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    AppUtils3.showToast(mActivity, "SuccessFully saved", Toast.LENGTH_SHORT);
                                    Intent intent = new Intent();
                                    // RESULT_OK tells the caller an entry was saved.
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    // Finishing does not skip the dismissal below, which runs for
                                    // every reply that reaches this block.
                                    mActivity.finish();
                                } else if (resObj.has("err")) {
                                    String serverMessage = resObj.getJSONObject("err").getString("errorMessage");
                                    if (!TextUtils.isEmpty(serverMessage)) {
                                        AppUtils3.showToast(mActivity, serverMessage, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (JSONException e) {
                                // An unparseable body is only printed, and the form stays open.
                                e.printStackTrace();
                            }
                        }
                    } else if (result != null && result.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show();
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


}
