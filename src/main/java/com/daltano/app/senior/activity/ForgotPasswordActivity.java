/*
 * Asks the server to send a password-reset email to an address the user types. The submit button
 * hides the keyboard, then puts a field error on an empty or badly formed address. Otherwise it
 * sends a GET with the trimmed, URL-encoded email while a progress dialog is shown. On success a
 * long snackbar shows a fixed message, and when it is dismissed the app goes back to the login
 * screen; on failure the client's message is shown in the same style. The activity field is
 * cleared in onDestroy, so a reply that arrives later does nothing.
 */
package com.daltano.app.senior.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.ApiClient;
import com.vehicle.app.vd.R;

public class ForgotPasswordActivity extends AppCompatActivity {
    AppCompatActivity activity;
    EditText emailField;
    private Button submitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        activity = this;
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Forgot Password");

        emailField = findViewById(R.id.etForgotEmail);
        submitButton = findViewById(R.id.btnContinue);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every tap, whether or not validation passes.
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The empty check uses the raw text, but the pattern below is matched against the
                // trimmed text, so surrounding spaces do not fail validation; a field of only
                // spaces fails the pattern instead.
                if (emailField.getText().toString().length()== 0){
                    emailField.setError("Please Enter Email");
                }else if (!emailField.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                    emailField.setError("Please Enter Valid Email Id");

                }else {

                    final ProgressDialog dialogProgress = new ProgressDialog(ForgotPasswordActivity.this);
                    dialogProgress.setMessage("Please wait");
                    dialogProgress.show();
                    // Sent through post with METHOD_GET and a null body, so the email travels only
                    // in the query string; Uri.encode stops characters such as + or & from
                    // changing the query.
                    ApiClient.getInstance(ForgotPasswordActivity.this).post("https://api.example/reset/generate?emailId="+Uri.encode(emailField.getText().toString().trim()), null, ApiClient.METHOD_GET, new ApiClient.ResponseCallback2() {
                        @Override
                        public void onResponse(ApiClient.ApiResponse response) {
                            if (activity != null) {
                                // Success and failure each show a snackbar and dismiss the dialog.
                                // Any other outcome, including a null response, only dismisses the
                                // dialog and shows nothing.
                                if (response!=null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    // The success text is the same whether or not the address is
                                    // known.
                                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "If the entered email matches with email in our database, an mail will be sent", Snackbar.LENGTH_LONG);
                                    snackbar.setActionTextColor(ResourcesCompat.getColor(getResources(),R.color.colorAccent_pink,null));
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary,null));
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(ResourcesCompat.getColor(getResources(),R.color.white,null));
                                    // back to the login screen once the message has been read
                                    snackbar.addCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar bar, int event) {
                                            // Skipped when the screen is already finishing, e.g.
                                            // after the up arrow closed it while the snackbar was
                                            // still visible, so the login screen is not opened
                                            // again.
                                            if (!isFinishing()) {
                                                backToLogin();
                                            }
                                        }
                                    });
                                    snackbar.show();
                                    dialogProgress.dismiss();

                                } else if (response!=null && response.statusCode == ApiClient.ApiResponse.FAILURE) {

                                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), response.message, Snackbar.LENGTH_LONG);
                                    snackbar.setActionTextColor(ResourcesCompat.getColor(getResources(),R.color.colorAccent_pink,null));
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary,null));
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(ResourcesCompat.getColor(getResources(),R.color.white,null));
                                    snackbar.show();
                                    dialogProgress.dismiss();


                                } else {
                                    dialogProgress.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    // the login screen this one was opened from, not a second one on top of it
    private void backToLogin() {
        Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
        // SINGLE_TOP hands the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored and true is always returned, so every menu item counts
        // as handled here.
        super.onOptionsItemSelected(item);

        if (item.getItemId()==android.R.id.home) {


            finish();


        }

        return true;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With this cleared, a reply that arrives after destruction skips all UI work, including
        // dismissing the dialog.
        activity = null;
    }
}
