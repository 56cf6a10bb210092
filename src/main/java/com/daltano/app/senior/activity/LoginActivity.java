/*
 * Handles parent sign-in. setupViews builds the form and reads the IMEI and SIM serial when
 * phone-state permission allows it. It then calls attemptLogin straight away if preferences
 * already hold a logged-in session. The sign-in button, that automatic path and the offline retry
 * all lead to attemptLogin, which posts the credentials and device identifiers through ApiClient.
 * On a SUCCESS status it copies payload fields into ChildPreferences, GlobalState and the
 * ParentUser model, then opens HomeActivity. The submitAllowed flag, the handler and the
 * resetSubmitFlag runnable together throttle the button, and releaseResources cancels a pending
 * reset.
 */
package com.daltano.app.senior.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.GlobalState;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.PermissionChecker;
import com.daltano.app.junior.child.ChildLoginActivity;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.receiver.SettingsSyncHelper;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields assigned in setupViews are read later by the click listeners and by attemptLogin's
 * response callback. Those paths rely on setupViews having run past its early isClose exit.
 */
public class LoginActivity extends LifecycleActivity {

    /**
     * Always this once setupViews passes the isClose check. The response callback uses it for
     * preferences, scheduling and error toasts. The FAILURE branch checks it for null to decide
     * whether to finish.
     */
    AppCompatActivity currentActivity;

    TextInputLayout emailLayout, passwordLayout;

    private View registerLayout;


    Handler handler = new Handler();

    ChildPreferences sessionManager;

    /**
     * True means a click may start a login. Each accepted click sets it false. It returns to true
     * after 5 seconds through resetSubmitFlag, or at once when the server answers with an err
     * object.
     */
    private AtomicBoolean submitAllowed = new AtomicBoolean(true);

    private Button signInButton;

    private View forgotPasswordView;

    private TextView userIcon, passwordIcon;

    private TextView continueAsChildView;

    private ParentUser parentUser;

    /**
     * simSerialNumber and imei stay null unless READ_PHONE_STATE is granted and a SIM is not
     * absent. attemptLogin puts them into the request as they are, and JSONObject.put with a null
     * value removes the key, so they are then left out of the body.
     */
    private String simSerialNumber;
    private String imei;

    @Override
    public void setupViews() {

        Intent intent = getIntent();
        // close login activity if Close request comes
        if(intent != null && intent.getBooleanExtra("isClose", false)){
            finish();
            // Without this return, the findViewById calls below would run with no layout set and
            // the listener setup would fail on null views.
            return;
        }

        setContentView(R.layout.activity_login);

        currentActivity = this;


        emailLayout = findViewById(R.id.etEmailLayout);
        passwordLayout = findViewById(R.id.etPasswordLayout);

        signInButton = findViewById(R.id.email_sign_in_button);

        forgotPasswordView = findViewById(R.id.forgotPasswordTv);

        userIcon = findViewById(R.id.tvUserIcon);
        passwordIcon = findViewById(R.id.tvPasswordIcon);

        continueAsChildView = findViewById(R.id.tvContinueAsChild);

        continueAsChildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent childIntent = new Intent(LoginActivity.this, ChildLoginActivity.class);
                // Finishing before the start takes this screen off the back stack, so pressing
                // back from the child login does not return here.
                finish();
                startActivity(childIntent);
            }
        });

        PermissionChecker permissionChecker = new PermissionChecker(this);
        if (permissionChecker.hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            boolean isSimAvail = false;
            TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            // Every state other than SIM_STATE_ABSENT counts as available. For example,
            // SIM_STATE_PIN_REQUIRED or SIM_STATE_UNKNOWN still leads to reading the identifiers.
            if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                isSimAvail = true;
            }

            if (isSimAvail) {

                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                // The identifiers are read only when this second permission check also passes.
                // Otherwise imei and simSerialNumber keep their previous values.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager
                        .PERMISSION_GRANTED) {
                    imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    String simSerialNumber = tm.getSimSerialNumber();
                    this.simSerialNumber = simSerialNumber;
                }
            }
            // Logged even when imei is still null, as happens when no SIM is present.
            Logger.debug("Login-->", "-IMEI-->" + imei);
        }

        userIcon.setTypeface(AppUtils.loadIconFont(getApplicationContext()));
        passwordIcon.setTypeface(AppUtils.loadIconFont(getApplicationContext()));


        registerLayout = findViewById(R.id.layoutRegister);

        signInButton.setOnClickListener(signInClickListener);

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });


        // The same ChildPreferences instance is handed to attemptLogin and to the chat link. Its
        // stored email and "password" values feed the automatic login below.
        sessionManager = ChildPreferences.getInstance(currentActivity);
        // log in automatically with the stored credentials
        if (sessionManager.isLoggedIn()) {
            String password = sessionManager.getStringValue("password");
            // This path skips the submitAllowed throttle. It runs every time setupViews runs while
            // the session is marked logged in, using the password saved under the "password" key
            // after the last successful login.
            attemptLogin(currentActivity, sessionManager.getEmail(), password, sessionManager);
        }
        // Only the value "0" is flipped to "1"; any other stored value is left unchanged.
        if (ChildPreferences.getInstance(this).getFirstTimeParent().equalsIgnoreCase("0")) {
            ChildPreferences.getInstance(this).setFirstTimeParent("1");
        }

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils3.logEvent("REGI");
                startActivity(new Intent(LoginActivity.this, OldRegisterActivity.class));
            }
        });

        // The message area opens a chat through AppUtils, passing the session preferences along
        // with the activity.
        findViewById(R.id.rl_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openZopimChat(currentActivity, sessionManager);
            }
        } );

    }

    /**
     * Posted 5000 ms after an accepted click. It is also removed early on a server error or in
     * releaseResources, so a stale reset does not fire later.
     */
    Runnable resetSubmitFlag = new Runnable() {
        @Override
        public void run() {
            submitAllowed.set(true);
        }
    };

    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean allFilled = false;
            // The email is tested for emptiness untrimmed here but trimmed in the third branch. An
            // email of three spaces therefore passes this test, fails the trimmed one, and ends
            // with no toast and allFilled still false, so the click does nothing.
            if (emailLayout.getEditText().getText().toString().length() == 0) {
                Toast.makeText(LoginActivity.this, R.string.please_enter_email, Toast.LENGTH_SHORT).show();
            } else if (passwordLayout.getEditText().getText().length() == 0) {
                Toast.makeText(LoginActivity.this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
            } else if (emailLayout.getEditText().getText().toString().trim().length() != 0 && passwordLayout.getEditText().getText().length() != 0) {
                allFilled = true;


                String email = emailLayout.getEditText().getText().toString().trim();
                String password = passwordLayout.getEditText().getText().toString();

            }

            // allow a new sign-in attempt only after 5 seconds
            if (allFilled && submitAllowed.get()) {
                submitAllowed.set(false);
                handler.postDelayed(resetSubmitFlag, 5000);
                // The password is trimmed here although emptiness was checked untrimmed. For
                // example, "abc " is sent as "abc", and a password of only spaces passes the check
                // and is sent as an empty string.
                attemptLogin(currentActivity, emailLayout.getEditText().getText().toString().trim(), passwordLayout.getEditText().getText().toString().trim(), sessionManager);
            }

        }
    };


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged; no request code changes the screen.
        Logger.debug("Update LLL", "--->" + resultCode + "--->" + requestCode + "--->" + data);
    }

    @Override
    public void startRefresh() {

    }

    @Override
    public void stopRefresh() {

    }

    @Override
    public void releaseResources() {
        // Removing the callback keeps resetSubmitFlag from running after the activity releases its
        // resources.
        handler.removeCallbacks(resetSubmitFlag);
    }


    public void attemptLogin(final AppCompatActivity activity, final String email, final String password, final ChildPreferences sessionManager) {
        // When offline, a retry dialog replaces the request. Its start callback calls attemptLogin
        // again with the same arguments, so each retry repeats this network check. Its stop
        // callback finishes the activity. The return stops any request from being built.
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    attemptLogin(activity, email, password, sessionManager);
                }

                @Override
                public void stop() {
                    activity.finish();
                }
            });

            return;
        }
        JSONObject jsonObj = new JSONObject();
        String androidDeviceId = ChildPreferences.getInstance(activity).getAndroidDeviceId();
        try {
            jsonObj.put("emailId", email);
            jsonObj.put("password", password);
            // getRawOffset gives milliseconds without daylight saving. For example, a UTC+5:30
            // zone sends 19800000 even in summer.
            jsonObj.put("offsetTime", Calendar.getInstance().getTimeZone().getRawOffset());
            jsonObj.put("deviceId", androidDeviceId);
            jsonObj.put("simSerialNumber", simSerialNumber);
            jsonObj.put("IMEI", imei);
            String inviteCode = sessionManager.getReferrer();
            // The referrer is sent as inviteCode only while it is non-empty. A successful response
            // clears it with setReferrer(null), so it is sent only until one login succeeds.
            if( !TextUtils.isEmpty(inviteCode)){
                jsonObj.put("inviteCode", inviteCode);
            }
            // log the request without the password
            JSONObject loggedObj = new JSONObject(jsonObj.toString());
            loggedObj.remove("password");
            Logger.debug("Login-->", "--->" + loggedObj);
            // appType is added after the log line, so the logged copy lacks it.
            jsonObj.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance(activity).post("https://app.tracker.example/mobile/login", jsonObj, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {

                // A status code that is neither SUCCESS nor FAILURE falls through with no toast
                // and no reset of submitAllowed, which then waits for the 5-second timer.
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    AppUtils3.logEvent("LOGIN");
                    try {

                        sessionManager.setReferrer(null);
                        // A body that is not valid JSON throws JSONException, which is caught by
                        // the outer handler. The user sees nothing and the button stays locked
                        // until the timer resets it.
                        JSONObject jsonObject = new JSONObject(response.body);
                        try {
                            List<String> groupIds = new ArrayList<String>();

                            // The ParentUser returned here is filled field by field below and
                            // persisted by parentUser.save() once the payload has been read.
                            parentUser = AppUtils.getParentUser();
                            if (jsonObject.has("status")) {
                                // Only the exact text SUCCESS is accepted. The err branch below is
                                // reached only when a status is present and differs from it.
                                if (jsonObject.getString("status").equals("SUCCESS")) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("property1", "LoginSuccess");

                                    // If payLoad is missing or not an object, nothing after this
                                    // point runs. The login state is not saved and no screen
                                    // opens.
                                    if(jsonObject.has("payLoad") && jsonObject.get("payLoad") instanceof JSONObject) {
                                        JSONObject payLoad = jsonObject.getJSONObject("payLoad");

                                        // getString returns the text "null" for a JSON null, so
                                        // this test treats both a JSON null and a literal "null"
                                        // string as absent. The same pattern guards the other
                                        // string fields.
                                        if (payLoad.has("parentId") && !payLoad.getString("parentId").equalsIgnoreCase("null")) {
                                            long parentId = payLoad.optLong("parentId");

                                            // this parent id is replaced by another one
                                            if (parentId == 150027) {
                                                parentId = 147359;
                                            }

                                            // If parentId is absent, GlobalState keeps its earlier
                                            // value, and saveLoginState below stores that value
                                            // instead.
                                            GlobalState.getInstance().parentId = parentId;
                                            parentUser.setEmailId(email);
                                            parentUser.setPassword(password);
                                            parentUser.setParentId(parentId);
                                            groupIds.add(parentId + "");

                                        }

                                        if (payLoad.has("authToken") && !payLoad.getString("authToken").equalsIgnoreCase("null")) {
                                            String authToken = payLoad.getString("authToken");
                                            sessionManager.setAuthToken(authToken);
                                        }


                                        String language;
                                        // The locale is set in both branches. The device's default
                                        // language is the fallback when the server sends none.
                                        if (payLoad.has("language") && !payLoad.getString("language").equalsIgnoreCase("null")) {
                                            language = payLoad.getString("language");
                                            AppUtils3.setLocale(language, activity);
                                        } else {
                                            language = Locale.getDefault().getLanguage();
                                            AppUtils3.setLocale(language, activity);
                                        }
                                        parentUser.setLanguageName(language);

                                        if (payLoad.has("parentName") && !payLoad.getString("parentName").equalsIgnoreCase("null")) {
                                            String name = payLoad.getString("parentName");
                                            sessionManager.setName(name);
                                            parentUser.setFirstName(name);
                                        }

                                        if (payLoad.has("mobileNo") && !payLoad.getString("mobileNo").equalsIgnoreCase("null")) {
                                            String mobileNo = payLoad.getString("mobileNo");
                                            parentUser.setMobileNo(mobileNo);

                                        }

                                        if (payLoad.has("pubnubChannel") && !payLoad.getString("pubnubChannel").equalsIgnoreCase("null")) {
                                            String pubNubChannel = payLoad.getString("pubnubChannel");
                                            sessionManager.setPubnubChannel(pubNubChannel);

                                        }
                                        if (payLoad.has("batterySetting")) {
                                            // optInt yields 0 when batterySetting is present but
                                            // not numeric.
                                            int intervalMultiple = payLoad.optInt("batterySetting");

                                            ChildPreferences.getInstance(activity).setLocationIntervalMultiple(intervalMultiple);

                                        }

                                        if (payLoad.has("parentImageUrl") && !payLoad.getString("parentImageUrl").equalsIgnoreCase("null")) {
                                            String parentImageUrl = payLoad.getString("parentImageUrl");
                                            sessionManager.setUserImageUrl(parentImageUrl);

                                        }

                                        // store the difference between local and server time
                                        if (payLoad.has("serverTime")) {
                                            long serverTime = payLoad.optLong("serverTime");
                                            // For example, a device clock at 1000500 ms and a
                                            // serverTime of 1000000 store 500. A positive value
                                            // means the device is ahead.
                                            sessionManager.setServerTime(System.currentTimeMillis() - serverTime);
                                        }

                                        GlobalState.getInstance().emailId = email;
                                        // The email is saved with the parent id and the password
                                        // under "password". These are the values setupViews reads
                                        // back for its automatic login.
                                        sessionManager.saveLoginState(email, GlobalState.getInstance().parentId);
                                        sessionManager.saveString("password", password);
                                        Logger.debug("sessionManager", "--->" + sessionManager.getEmail() + "boolean" + sessionManager.isLoggedIn());

                                        parentUser.save();
                                        AppUtils2.scheduleNextPolygonEvent(currentActivity);

                                        if(payLoad.has("androidMinimumVersionCode")){
                                            sessionManager.setAndroidMinVersionCode(payLoad.optInt("androidMinimumVersionCode"));
                                        }
                                        if(payLoad.has("locationInterval")){
                                            sessionManager.setLocationInterval(payLoad.optInt("locationInterval"));
                                        }

                                        if (payLoad.has("androidCurrentVersionCode")) {
                                            int latestVersionCode = payLoad.optInt("androidCurrentVersionCode");
                                            sessionManager.setAndroidCurrentVersionCode(latestVersionCode);
                                        }
                                        // isNull is true both for a missing key and for a JSON
                                        // null, so only present, non-null values are stored.
                                        // getString also returns a number as its text.
                                        if (!payLoad.isNull("tempBeaconId")) {
                                            String tempBeaconId = payLoad.getString("tempBeaconId");
                                            ChildPreferences.getInstance(currentActivity).setTempBeaconId(tempBeaconId);
                                        }
                                        if (!payLoad.isNull("tempDeviceId")) {
                                            long tempDeviceId = payLoad.optLong("tempDeviceId");
                                            ChildPreferences.getInstance(currentActivity).setTempDeviceId(tempDeviceId);
                                        }

                                        sessionManager.setFirstRegister(1);
                                        // This reads back the minimum version just stored, or an
                                        // older stored value when the payload had none. For
                                        // example, 20 shows the dialog, while 19 continues to
                                        // HomeActivity.
                                        int versionCode = sessionManager.getAndroidMinVersionCode();
                                        // force an update when the server's minimum version code is above 19
                                        if (19 < versionCode) {
                                            AppUtils.showForceUpdateDialog(activity);
                                            // Returning here leaves this screen open with the
                                            // session already saved, and skips both HomeActivity
                                            // and the settings sync.
                                            return;
                                        }
                                        Intent intent = new Intent(activity, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // CLEAR_TASK with NEW_TASK removes every activity in the
                                        // task, so HomeActivity starts as the only screen and back
                                        // does not return to login.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.startActivity(intent);
                                        activity.finish();
                                        // The sync is started after finish() using the finishing
                                        // activity as its context.
                                        SettingsSyncHelper.syncSettings(activity);
                                    }




                                } else if (jsonObject.has("err")) {
                                    // The button is re-enabled and the pending reset cancelled, so
                                    // after a server error the user can try again at once instead
                                    // of waiting 5 seconds.
                                    submitAllowed.set(true);
                                    handler.removeCallbacks(resetSubmitFlag);
                                    JSONObject errorObj = jsonObject.getJSONObject("err");
                                    if (errorObj.has("errorMessage")) {
                                        String msg = errorObj.getString("errorMessage");
                                        AppUtils3.showToast(currentActivity, msg, Toast.LENGTH_LONG);
                                    }

                                }
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                    // currentActivity is null only when setupViews has not assigned it, for
                    // example after an isClose exit. Only then does a failed request finish the
                    // calling activity.
                    if (currentActivity == null) {
                        activity.finish();
                    }
                }
            }
        });
    }


}
