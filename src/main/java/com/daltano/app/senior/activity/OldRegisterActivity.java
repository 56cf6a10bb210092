package com.daltano.app.senior.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.vehicle.app.vd.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a parent account (LoginActivity's "register"). The form is checked as the other account
 * screens check theirs (ForgotPasswordActivity's email pattern, ChangePasswordActivity's 5-character
 * password), then posted beside the login request, to /mobile/register. On success the user is
 * told and taken back to the login screen to sign in; a refusal shows the server's message.
 */
public class OldRegisterActivity extends AppCompatActivity {

    static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private static final String TAG = "OldRegisterActivity";

    AppCompatActivity activity;
    EditText nameField, emailField, mobileField, passwordField, confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_register);
        activity = this;
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.register_title);
        }

        nameField = findViewById(R.id.et_register_name);
        emailField = findViewById(R.id.et_register_email);
        mobileField = findViewById(R.id.et_register_mobile);
        passwordField = findViewById(R.id.et_register_password);
        confirmPasswordField = findViewById(R.id.et_register_confirm_password);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    register();
                }
            }
        });
        findViewById(R.id.tv_register_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean isFormValid() {
        String email = emailField.getText().toString().trim();
        if (nameField.getText().toString().trim().length() == 0) {
            nameField.setError(getString(R.string.register_enter_name));
        } else if (email.length() == 0) {
            emailField.setError(getString(R.string.please_enter_email));
        } else if (!email.matches(EMAIL_PATTERN)) {
            emailField.setError(getString(R.string.please_enter_valid_email));
        } else if (mobileField.getText().toString().trim().length() == 0) {
            mobileField.setError(getString(R.string.please_enter_mobile_number));
        } else if (passwordField.getText().toString().trim().length() < 5) {
            passwordField.setError(getString(R.string.password_instractions));
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.new_password_and_conform_password_must_be_match));
        } else {
            return true;
        }
        return false;
    }

    private void register() {
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetAlert(activity);
            return;
        }
        ChildPreferences prefs = ChildPreferences.getInstance(activity);
        JSONObject request = new JSONObject();
        try {
            request.put("parentName", nameField.getText().toString().trim());
            request.put("emailId", emailField.getText().toString().trim());
            request.put("mobileNo", mobileField.getText().toString().trim());
            // trimmed as LoginActivity sends it
            request.put("password", passwordField.getText().toString().trim());
            request.put("offsetTime", Calendar.getInstance().getTimeZone().getRawOffset());
            request.put("deviceId", prefs.getAndroidDeviceId());
            if (!TextUtils.isEmpty(prefs.getReferrer())) {
                request.put("inviteCode", prefs.getReferrer());
            }
            request.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.show();
        ApiClient.getInstance(activity).post("https://app.tracker.example/mobile/register", request, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (activity == null) {
                    return;
                }
                dialog.dismiss();
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject answer = new JSONObject(response.body);
                        if ("SUCCESS".equalsIgnoreCase(answer.optString("status"))) {
                            AppUtils3.showToast(activity, getString(R.string.register_done), Toast.LENGTH_LONG);
                            finish();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
