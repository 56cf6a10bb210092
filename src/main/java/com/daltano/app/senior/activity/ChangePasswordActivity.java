/*
 * Lets a signed-in user change the saved password and open the secret-key screen. setupViews
 * inflates the layout, adds the toolbar back arrow and wires two buttons. The change button runs
 * local checks before it posts the account email and new password to the server: all fields
 * filled, old password equal to the one saved in ChildPreferences, new password long enough, and
 * new equal to confirm. A success reply updates both the in-memory parent user and the saved
 * preference, then closes the screen. The activity field works as an alive flag, so once
 * releaseResources clears it a late server reply does nothing.
 */
package com.daltano.app.senior.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.daltano.app.senior.fragments.AddSecretKeyFragment;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends LifecycleActivity {
    /**
     * Set to this in setupViews and cleared in releaseResources; the response callback tests it
     * for null before doing any UI work.
     */
    AppCompatActivity activity;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;

    @Override
    public final void setupViews() {
        setContentView(R.layout.change_password);

        oldPasswordField = findViewById(R.id.oldPasswordEt);
        newPasswordField = findViewById(R.id.newPasswordEt);
        confirmPasswordField = findViewById(R.id.confrimPasswordEt);
        Button changePasswordButton = findViewById(R.id.changePasswordBt);


        // add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.manage_passwords));
        }
        activity = this;

        // Captured by the click listener below, which reads the saved password from it for the
        // old-password check and the email it sends to the server.
        ChildPreferences prefs = ChildPreferences.getInstance(this);


        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in a fixed order and only the first failure is shown: empty field,
                // then wrong old password, then short new password, then a mismatch with the
                // confirmation. Lengths are taken before trimming, so a field of only spaces
                // passes this test.
                if (oldPasswordField.getText().toString().length() == 0 || newPasswordField.getText().toString().length() == 0 || confirmPasswordField.getText().toString().length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.please_enter_all_feilds), Toast.LENGTH_SHORT).show();
                } else {
                    //checking old password

                    if (!oldPasswordField.getText().toString().equals(prefs.getStringValue("password"))) {
                        Toast.makeText(ChangePasswordActivity.this, R.string.old_password_does_not_match, Toast.LENGTH_SHORT).show();

                    } else {
                        // A new password of 4 characters or fewer is rejected, and 5 is the
                        // shortest accepted. The length is measured on the untrimmed text, so
                        // "abcd " passes here while "abcd" is what gets sent.
                        if (newPasswordField.getText().toString().length() < 5) {
                            Toast.makeText(ChangePasswordActivity.this, R.string.password_instractions, Toast.LENGTH_SHORT).show();
                        } else if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                            // The body carries only the account email and the trimmed new
                            // password; the old password is checked locally and is not sent.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("emailId", prefs.getEmail());
                                jsonObject.put("newPassword", newPasswordField.getText().toString().trim());

                                // Shown before the request goes out and dismissed in every branch
                                // of the callback while activity is still set, including the JSON
                                // parse failure.
                                final ProgressDialog dialog = new ProgressDialog(ChangePasswordActivity.this);
                                dialog.setMessage(getResources().getString(R.string.loading_message));
                                dialog.show();

                                ApiClient.getInstance(ChangePasswordActivity.this).post("https://api.example/changepassword", jsonObject, new ApiClient.ResponseCallback2() {
                                    @Override
                                    public void onResponse(ApiClient.ApiResponse response) {
                                        if (activity != null) {
                                            // Three outcomes: SUCCESS parses the body, FAILURE
                                            // shows the client's message, and anything else,
                                            // including a null response, shows the generic server
                                            // error.
                                            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                                try {
                                                    JSONObject jsonObj = new JSONObject(response.body);
                                                    // A missing status, or the literal text "null" in
                                                    // any case, counts as a server error. The else-if
                                                    // repeats the negated test, so only a real status
                                                    // string reaches the check below.
                                                    if (!jsonObj.has("status") || jsonObj.getString("status").equalsIgnoreCase("null")) {
                                                        dialog.dismiss();
                                                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                                                    } else if (jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {

                                                        // Only a status of "success" (case ignored) changes
                                                        // the password. Any other status text is shown to
                                                        // the user and the screen stays open.
                                                        if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                                                            dialog.dismiss();
                                                            // The new value is read again from the field when
                                                            // the reply arrives and trimmed the same way as in
                                                            // the request.
                                                            AppUtils.getParentUser().setPassword(newPasswordField.getText().toString().trim());
                                                            // the automatic login and the old-password check read it here
                                                            prefs.saveString("password", newPasswordField.getText().toString().trim());
                                                            // The toast shows the server's own status text, e.g.
                                                            // "success", not a string resource.
                                                            Toast.makeText(ChangePasswordActivity.this, jsonObj.getString("status"), Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        } else {
                                                            dialog.dismiss();
                                                            Toast.makeText(ChangePasswordActivity.this, jsonObj.getString("status"), Toast.LENGTH_SHORT).show();
                                                        }


                                                    }


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    dialog.dismiss();
                                                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                                                }


                                            } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                                dialog.dismiss();
                                                Toast.makeText(ChangePasswordActivity.this, response.message, Toast.LENGTH_SHORT).show();

                                            } else {
                                                dialog.dismiss();
                                                Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });



                            } catch (JSONException e) {
                                // Reached only if building the body fails; no dialog has been
                                // shown yet, no request is sent and the user sees no message.
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(ChangePasswordActivity.this, R.string.new_password_and_conform_password_must_be_match, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Opens CommonActivity with the simple name of AddSecretKeyFragment in frag_name, plus a
        // title. Request code 100 is passed, but handleActivityResult ignores every result.
        findViewById(R.id.btn_add_secret_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonActivity.class);
                intent.putExtra("frag_name", AddSecretKeyFragment.class.getSimpleName());
                intent.putExtra("title", getResources().getString(R.string.add_secret_key));
                startActivityForResult(intent, 100);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {

            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void startRefresh() {

    }

    @Override
    public final void stopRefresh() {

    }

    @Override
    public final void releaseResources() {
        // Once this is cleared, any server reply still in flight skips its toasts, dialog
        // dismissal and password updates.
        activity = null;
    }


}
