/*
 * Collects a secondary email address for one member and posts it with the member's id. On a
 * SUCCESS reply it shows a toast, hands the address back to the calling activity as the emailId
 * extra with RESULT_OK, and finishes that activity. The Done button and the keyboard's enter or
 * done action go through the same empty-text check before sendDataToServer. The progress dialog is
 * kept in sendProgress so onDestroy can dismiss it, and onDestroy clears mActivity so a reply
 * arriving later is ignored.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSecondaryEmailAddress extends Fragment {

    AppCompatActivity mActivity;
    View returnView;
    EditText ed_secondary_email_address;
    Long parId;

    long memberId;
    ProgressDialog sendProgress;

    public AddSecondaryEmailAddress() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The view is built only once; a recreated view reuses this one with its listeners.
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.add_secondary_email_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Missing arguments leave parentId null and memberId 0, and memberId is sent as it is.
            if (getArguments() != null) {
                parId = (getArguments().getLong("parentId"));
                memberId =  (getArguments().getLong("memberId"));

            }
            ed_secondary_email_address = returnView.findViewById(R.id.ed_secondary_email_address);

            Button btnDone = returnView.findViewById(R.id.btn_done);
            btnDone.setOnClickListener(view -> {
                String emailStr = ed_secondary_email_address.getText().toString();
                if(!TextUtils.isEmpty(emailStr)) {
                    sendDataToServer(emailStr);
                }else{
                    AppUtils3.showToast(mActivity,"Please enter emailId",Toast.LENGTH_SHORT);
                }
            });
            ed_secondary_email_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Java precedence groups this as (event present and Enter) or IME done, so a
                    // done action counts even with a null event. Returning false leaves the action
                    // unconsumed, so the editor's default handling still runs.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                        String emailStr = v.getText().toString();
                        if(!TextUtils.isEmpty(emailStr)) {
                            sendDataToServer(emailStr);
                        }else{
                            AppUtils3.showToast(mActivity,"Please enter emailId",Toast.LENGTH_SHORT);
                        }
                    }
                    return false;
                }
            });
        }
        return returnView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendProgress != null && sendProgress.isShowing())
            sendProgress.dismiss();
        ViewUtils.hideKeyboard(ed_secondary_email_address);
        mActivity = null;
    }



    /**
     * Each call creates and shows a new dialog and overwrites sendProgress, so onDestroy can only
     * dismiss the latest one.
     */
    public void sendDataToServer(String emailStr) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        sendProgress = progressDialog;
        JSONObject params = new JSONObject();
        // A JSONException here is only printed, and the request goes out anyway.
        try {

            params.put("memberId", memberId);
            params.put("emailId", emailStr);
            params.put("currentVersion", 19);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hides the keyboard before posting, whichever path triggered the send.
        ViewUtils.hideKeyboard(ed_secondary_email_address);
        ApiClient.getInstance(mActivity).post("https://api.routeservice.example/set-sub-member", params, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // If the fragment was destroyed first, nothing below runs; onDestroy has already
                // dismissed the dialog.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(response.body)) {
                            Logger.logDebug("AddSecondaryEmailAddress");
                            try {
                                JSONObject jObj = new JSONObject(response.body);

                                // Success returns the entered text, not a value from the reply, as
                                // the emailId extra.
                                if (jObj.has("status") &&  jObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    AppUtils3.showToast(mActivity,"SuccessFully added secondary email",Toast.LENGTH_SHORT);
                                    Intent intent = new Intent();
                                    intent.putExtra("emailId",emailStr);
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                } else if (jObj.has("err")) {
                                    JSONObject errObj = jObj.getJSONObject("err");
                                    // errorMessage must be present. If it is missing, getString
                                    // throws, the catch below logs it, and no toast is shown.
                                    String errMsg = errObj.getString("errorMessage");
                                    errObj.optString("errorCode");
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        });
    }


}
