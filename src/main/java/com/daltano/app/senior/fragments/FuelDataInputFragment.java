/*
 * Collects a vehicle name, fuel amount and odometer reading, checks them and posts them as a fuel
 * record for the member given in the arguments. The done button runs validateData and, only when
 * it returns true, sendDataToServer. sendDataToServer shows a progress dialog, builds the JSON
 * body and hands it to ApiClient. Its callback shows the outcome and, on a success status,
 * finishes the host activity with RESULT_OK. onDestroy and the callback share mActivity and the
 * dialog: onDestroy dismisses the dialog and nulls mActivity, and the callback does nothing once
 * mActivity is null.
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

public class FuelDataInputFragment extends Fragment {

    AppCompatActivity mActivity;
    View returnView;
    long parId;
    long memberId;
    EditText et_vehicle_name, et_fuel_amount, et_odometer_reading;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.fuel_input_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            // getLong returns 0 for a missing key, so a bundle without memberId sends memberId 0.
            // With no arguments at all, both ids also stay 0.
            parId = getArguments().getLong("parentId");
            memberId = getArguments().getLong("memberId");
        }

        et_vehicle_name = returnView.findViewById(R.id.et_vehicle_name);
        et_fuel_amount = returnView.findViewById(R.id.et_fuel_amount);
        et_odometer_reading = returnView.findViewById(R.id.et_odometer_reading);
        Button btn_done = returnView.findViewById(R.id.btn_done);
        // Validation only checks that fields are non-empty. Number format is checked later, while
        // the request is built, and a failed parse stops the post there.
        btn_done.setOnClickListener(v -> {
            if (validateData()) {
                sendDataToServer();
            }
        });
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
        // The response callback tests this field to skip all work once the fragment is destroyed.
        mActivity = null;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first empty one, so only one toast shows
     * even when several fields are blank. The odometer message is the generic empty-field text
     * followed by the field's hint.
     */
    private boolean validateData() {
        if (TextUtils.isEmpty(et_vehicle_name.getText())) {
            AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.vehicle_no_error_msg), Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(et_fuel_amount.getText())) {
            AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.fuel_error_msg), Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(et_odometer_reading.getText())) {
            final String emptyOdoErrorMsg = mActivity.getResources().getString(R.string.empty_field_error_msg) + et_odometer_reading.getHint();
            AppUtils3.showToast(mActivity, emptyOdoErrorMsg, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    public void sendDataToServer() {
        // The dialog is kept both in this local, which the callback captures, and in
        // mProgressDialog, which onDestroy dismisses.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        mProgressDialog = progressDialog;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberId", memberId);
            jsonObject.put("vehicleNo", et_vehicle_name.getText());
            // Fuel is sent as a decimal and the odometer reading as a long. The vehicle name goes
            // as the field's text.
            jsonObject.put("fuelQuantity", Double.parseDouble(et_fuel_amount.getText().toString()));
            // Example: fuel "12.5" and odometer "1200.5" parse the fuel first and then throw here,
            // so fuelQuantity is already in the object and the odometer message is shown.
            jsonObject.put("odometerReading", Long.parseLong(et_odometer_reading.getText().toString()));
            jsonObject.put("type", "Fuel");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            progressDialog.dismiss();
            // Without fuelQuantity the fuel amount failed to parse; otherwise the odometer did.
            if (!jsonObject.has("fuelQuantity")) {
                AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.fuel_error_msg), Toast.LENGTH_SHORT);
            } else {
                AppUtils3.showToast(mActivity, mActivity.getResources().getString(R.string.empty_field_error_msg) + et_odometer_reading.getHint(), Toast.LENGTH_SHORT);
            }
            // Returning here skips the post and leaves the form open for correction.
            return;
        }
        ViewUtils.hideKeyboard(returnView);
        ApiClient.getInstance(mActivity).post("https://app.tracker.example/save-fuel-or-maintain-data", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse r) {
                // After onDestroy has nulled mActivity, a late reply shows nothing; the dialog was
                // already dismissed in onDestroy.
                if (mActivity != null) {
                    if (r != null && r.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(r.body)) {
                            Logger.debug("FuelDataInputFragment", r.body);
                            try {
                                JSONObject jsonObject = new JSONObject(r.body);
                                // The status compare ignores case, so "success" also counts.
                                // Finishing with RESULT_OK tells the starting activity that the
                                // record was saved.
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    AppUtils3.showToast(mActivity, "SuccessFully saved", Toast.LENGTH_SHORT);
                                    Intent i = new Intent();
                                    mActivity.setResult(Activity.RESULT_OK, i);
                                    mActivity.finish();
                                } else if (jsonObject.has("err")) {
                                    final String message = jsonObject.getJSONObject("err").getString("errorMessage");
                                    if (!TextUtils.isEmpty(message)) {
                                        AppUtils3.showToast(mActivity, message, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (r != null && r.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, r.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs on every outcome while mActivity is set, including a parse failure or
                    // an empty body, so the dialog closes after each reply that arrives in time.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }
}
