/*
 * Shows the confirmation screen after a payment and fills in its message from the server. On
 * creation it posts the parent id with type "PAID". With no pfuId (0), it queries by rsaId and
 * orderId at one endpoint; otherwise it queries by pfuId at the search endpoint. A "SUCCESS" reply
 * with a payLoad is parsed into an RsaPolicyModel. Its policy number, or its case number when that
 * is empty, is put into the message, and any group id it has is saved to preferences. The go-home
 * button clears the task and opens the home screen.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.HomeActivity;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoServicePaymentSuccessFragment extends CustomFragment {
    AppCompatActivity mActivity;
    String orderId;
    long rsaId;
    /**
     * Stays 0 when the arguments lack "pfuId"; getData uses it to choose which request to send.
     */
    long pfuId;
    /**
     * Comes from the "message" argument; when it is empty, the layout's own text serves as the
     * template.
     */
    String successMessage;
    TextView tv_success_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.auto_payment_success, container, false);
        mActivity = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
            successMessage = getArguments().getString("message");
            rsaId = getArguments().getLong("rsaId");
            pfuId = getArguments().getLong("pfuId");
        }
        tv_success_msg = v.findViewById(R.id.tv_success_msg);
        v.findViewById(R.id.tv_go_home).setOnClickListener(this);
        // The request is asynchronous; the callback rewrites tv_success_msg after the view has
        // already been returned.
        getData();
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_home) {
            goToHome();
        }
    }

    public void getData() {
        // The dialog stays up until the callback runs, which dismisses it for every response.
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage(getResources().getString(R.string.loading_message));
        progress.show();
        ApiClient connection = ApiClient.getInstance(mActivity);
        JSONObject sendInfo = new JSONObject();
        String url = null;
        try {
            // Both request shapes carry the parent id and type "PAID"; only the URL and the id
            // fields differ.
            sendInfo.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            sendInfo.put("type", "PAID");
            if (pfuId == 0) {
                url = "https://portal.example/vehicle-details";
                sendInfo.put("rsaId", rsaId);
                sendInfo.put("orderId", orderId);
            } else {
                url = "https://portal.example/rsa/search";
                sendInfo.put("pfuId", pfuId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection.post(url, sendInfo, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse responseData) {
                // UI updates happen only while an activity reference is held.
                if (mActivity != null) {
                    if (responseData != null && responseData.statusCode == ApiClient.ApiResponse.SUCCESS &&
                            responseData.body != null) {

                        try {
                            JSONObject resObj = new JSONObject(responseData.body);
                            if (resObj.has("status") && resObj.getString("status")
                                    .equalsIgnoreCase("SUCCESS")) {
                                if (resObj.has("payLoad")) {

                                    JSONObject rsaDetails = resObj.getJSONObject("payLoad");
                                    RsaPolicyModel pm = new RsaPolicyModel();
                                    // The payload holds the details either nested under
                                    // "rsaDetails" or directly at its top level, and both shapes
                                    // are parsed the same way.
                                    pm.parseJson(rsaDetails.has("rsaDetails") ?
                                            rsaDetails.getJSONObject("rsaDetails") : rsaDetails);
                                    if (TextUtils.isEmpty(successMessage)) {
                                        successMessage = tv_success_msg.getText().toString();
                                    }
                                    String policyNo = pm.getPolicyNo();
                                    if (TextUtils.isEmpty(policyNo)) {
                                        policyNo = pm.getCaseNo();
                                    }
                                    // Each occurrence of the fixed token in the message is
                                    // replaced with the policy or case number before display.
                                    successMessage = successMessage.replace("ALLIANZ74486", policyNo);
                                    tv_success_msg.setText(successMessage);
                                    // The group id is an object that may be null; it is stored
                                    // only when present, under "selectedGrpId".
                                    if (pm.getGroupId() != null) {
                                        ChildPreferences.getInstance(mActivity).saveLong("selectedGrpId", pm.getGroupId());

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseData != null && responseData.statusCode == ApiClient.ApiResponse.FAILURE) {
                        // The FAILURE status shows the server's own message; any other outcome,
                        // including a null response, shows the generic error text.
                        Toast.makeText(mActivity, responseData.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // This sits outside the mActivity check, so the dialog is dismissed even when the
                // UI update was skipped.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    private void goToHome() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current task's activities, so home becomes
        // the root and Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        mActivity.finish();
    }

}
