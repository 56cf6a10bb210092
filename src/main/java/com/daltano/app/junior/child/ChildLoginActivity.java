package com.daltano.app.junior.child;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.activity.LoginActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginActivity's "continue as child": links this phone to a group as a child member. The child
 * enters the group's invite code (the code parents join with) and a name; /mobile/child-login adds
 * the child to that group and answers the child's id and key, which are kept in ChildPreferences
 * ("childId", "childKey") for the requests the device side sends. Once linked the screen shows the
 * group; "sign in as parent" returns to the login screen.
 */
public class ChildLoginActivity extends AppCompatActivity {

    private static final String TAG = "ChildLoginActivity";

    AppCompatActivity activity;
    EditText inviteCodeField, nameField;
    TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_login);
        activity = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.child_login_title);
        }

        inviteCodeField = findViewById(R.id.et_child_invite_code);
        nameField = findViewById(R.id.et_child_name);
        statusView = findViewById(R.id.tv_child_status);

        ChildPreferences prefs = ChildPreferences.getInstance(this);
        String linkedGroup = prefs.getStringValue("childGroupName");
        if (prefs.getChildKey() != null && linkedGroup != null) {
            statusView.setText(getString(R.string.child_login_linked, prefs.getStringValue("childName"), linkedGroup));
        }

        findViewById(R.id.btn_child_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = inviteCodeField.getText().toString().trim();
                String name = nameField.getText().toString().trim();
                if (inviteCode.length() == 0) {
                    inviteCodeField.setError(getString(R.string.child_login_enter_code));
                } else if (name.length() == 0) {
                    nameField.setError(getString(R.string.child_login_enter_name));
                } else {
                    linkChild(inviteCode, name);
                }
            }
        });
        findViewById(R.id.tv_child_parent_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
            }
        });
    }

    private void linkChild(String inviteCode, final String name) {
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetAlert(activity);
            return;
        }
        final ChildPreferences prefs = ChildPreferences.getInstance(activity);
        JSONObject request = new JSONObject();
        try {
            request.put("inviteCode", inviteCode);
            request.put("kidName", name);
            request.put("deviceId", prefs.getAndroidDeviceId());
            request.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.show();
        ApiClient.getInstance(activity).post("https://app.tracker.example/mobile/child-login", request, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (activity == null) {
                    return;
                }
                dialog.dismiss();
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject answer = new JSONObject(response.body);
                        if ("SUCCESS".equalsIgnoreCase(answer.optString("status")) && answer.has("payLoad")) {
                            JSONObject payLoad = answer.getJSONObject("payLoad");
                            String groupName = payLoad.optString("groupName");
                            prefs.editor.putInt("childId", payLoad.getInt("childId")).commit();
                            prefs.saveString("childKey", payLoad.getString("childKey"));
                            prefs.saveString("childName", name);
                            prefs.saveString("childGroupName", groupName);
                            statusView.setText(getString(R.string.child_login_linked, name, groupName));
                        } else if (answer.has("err")) {
                            AppUtils3.showToast(activity, answer.getJSONObject("err").optString("errorMessage"), Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        Logger.logError(TAG, e);
                        AppUtils3.showToast(activity, getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                    }
                } else if (response != null) {
                    AppUtils3.showToast(activity, response.message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
