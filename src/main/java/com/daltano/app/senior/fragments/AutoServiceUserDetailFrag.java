/*
 * Collects contact, address and vehicle details, validates them, registers them with the server
 * and then opens the payment screen. The name, email and mobile fields are prefilled from the
 * stored parent user. After typing in the pin code field pauses, a lookup fills in the city and
 * state. When the make field loses focus, the model suggestions are refilled. On submit,
 * validateData must pass before sendDataToServer posts the form. A "SUCCESS" reply stores the
 * returned rsaId and starts the payment screen with request code 100. Any OK result that returns
 * here finishes the host activity.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.SearchableListAdapter;
import com.daltano.app.senior.model.PriceInfo;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoServiceUserDetailFrag extends CustomFragment {
    AppCompatActivity mActivity;
    /**
     * Read from the arguments; its symbol is sent as "service" and the object is forwarded to the
     * payment screen, so it must be present before submit.
     */
    PriceInfo licenseModel;
    EditText et_first_name, et_mobile_number, et_vehicle_no, et_vehicle_year;
    EditText et_address,et_pin_code,et_city,et_state,et_email_id;
    /**
     * Make and model offer suggestions; the model list depends on the make entered.
     */
    AutoCompleteTextView et_vehicle_make, et_vehicle_model;
    EditText  et_vehicle_color;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.auto_service_user_detail_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            licenseModel = (PriceInfo) getArguments().getSerializable("licenseModel");
        }
        init(v);
        return v;
    }

    private void init(View v) {
        et_first_name = v.findViewById(R.id.et_first_name);
        et_email_id = v.findViewById(R.id.et_email_id);
        et_mobile_number = v.findViewById(R.id.et_mobile_number);
        et_address = v.findViewById(R.id.et_address);
        et_pin_code = v.findViewById(R.id.et_pin_code);
        et_state = v.findViewById(R.id.et_state);
        et_city = v.findViewById(R.id.et_city);

        et_vehicle_no = v.findViewById(R.id.et_vehicle_no);
        et_vehicle_make = v.findViewById(R.id.et_vehicle_make);
        et_vehicle_model = v.findViewById(R.id.et_vehicle_model);
        // looks up city and state once typing in the pin code field has paused for 2.5 s
        et_pin_code.addTextChangedListener(new TextWatcher() {
            // Replaced on every non-empty edit after the previous one is cancelled, so only the
            // latest edit's check ever runs.
            private Timer debounceTimer = new Timer();
            private boolean typingStarted = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // An empty field schedules nothing.
                if (!TextUtils.isEmpty(editable)) {
                    Log.d("","");
                    if(!typingStarted) {
                        Log.e("start", "type");
                        typingStarted = true;
                    }
                    // Cancelling drops the pending check, so each edit restarts the 2.5 s wait.
                    // Typing "560" and then "001" within 2.5 s gives one check on "560001".
                    debounceTimer.cancel();
                    // A cancelled java.util.Timer cannot schedule again, so each edit needs a
                    // fresh Timer.
                    final Timer timer = new Timer();
                    debounceTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer's thread ends once this check has run.
                            timer.cancel();
                            typingStarted = false;
                            // This runs on the timer's thread. Only exactly 6 characters trigger
                            // the lookup; "56001" instead gets a toast, which must be posted to
                            // the UI thread.
                            if(editable.length() == 6) {
                                getPostalDetails();
                            } else {
                                if(mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mActivity, "Pincode must be 6 digits",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                        }
                    }, 2500);
                }

            }
        });
        // The model list starts empty and is filled only when the make field loses focus.
        final SearchableListAdapter modelAdapter = new SearchableListAdapter(mActivity,
                new ArrayList<String>());
        et_vehicle_model.setAdapter(modelAdapter);
        // The resource array is copied into an ArrayList, because Arrays.asList returns a
        // fixed-size list.
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.cars_make_list));
        final ArrayList<String> makeList = new ArrayList<>();
        makeList.addAll(items);
        final SearchableListAdapter makeAdapter = new SearchableListAdapter(mActivity, makeList);
        et_vehicle_make.setAdapter(makeAdapter);

        et_vehicle_make.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the make field, the model suggestions are replaced by the cars
                // matching the typed prefix, and the model text is cleared. An empty make just
                // empties the list.
                if (!hasFocus) {
                    String constraint = et_vehicle_make.getText().toString();
                    if(TextUtils.isEmpty(constraint)) {
                        modelAdapter.getItems().clear();
                        modelAdapter.notifyDataSetChanged();
                        et_vehicle_model.setText(null);
                        return;
                    }
                    ArrayList<String> cars = AppUtils.findCarsByPrefix(mActivity, constraint);
                    modelAdapter.getItems().clear();
                    modelAdapter.getItems().addAll(cars);
                    modelAdapter.notifyDataSetChanged();
                    et_vehicle_model.setText(null);
                }
            }
        });

        et_vehicle_color = v.findViewById(R.id.et_vehicle_color);
        et_vehicle_year = v.findViewById(R.id.et_vehicle_year);

        et_mobile_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateData();
                    // The mobile number must be exactly 10 characters here. This check runs after
                    // validateData, so its error is kept.
                    if (TextUtils.isEmpty(et_mobile_number.getText()) || et_mobile_number.getText().length() != 10) {
                        et_mobile_number.setError(mActivity.getString(R.string.pls_enter_mobile_num));
                    } else {
                        et_mobile_number.setError(null);
                    }
                }
            }
        });
        // validateData clears this field's error and sets it again only if the vehicle number is
        // the first empty required field. So when an earlier field is also empty, the error set
        // just above is removed.
        et_vehicle_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(et_vehicle_no.getText())) {
                        et_vehicle_no.setError(mActivity.getString(R.string.pls_enter_car_num));
                    } else {
                        et_vehicle_no.setError(null);
                    }
                    validateData();
                }
            }
        });
        // Only the name, email and mobile number are prefilled; the address and vehicle fields
        // start blank.
        ParentUser user = AppUtils.getParentUser();
        et_first_name.setText(user.getFirstName());
        et_email_id.setText(user.getEmailId());
        et_mobile_number.setText(user.getMobileNo());
        // The fragment itself handles the click, in onClick.
        v.findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    /**
     * Called from the debounce timer's thread, not the UI thread. It looks up the pin code typed
     * in the field and fills in the city and state.
     */
    final void getPostalDetails(){
        ApiClient apiClient = com.daltano.app.familyhawkutil.ApiClient.getInstance(mActivity);
        // The pin code is appended to the path, and the request goes as a GET with no body.
        apiClient.post("http://postalpincode.in/api/pincode/" + et_pin_code.getText().toString(),
                null, ApiClient.METHOD_GET,
                new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse requestContext) {
                    if (mActivity != null && requestContext != null) {
                            if (requestContext.statusCode == ApiClient.ApiResponse.SUCCESS) {

                                try {
                                    JSONObject jsonObject = new JSONObject(requestContext.body);
                                    if (jsonObject.has("Status") && jsonObject.getString("Status")
                                            .equalsIgnoreCase("Success") && jsonObject.has("PostOffice")
                                    && jsonObject.get("PostOffice") instanceof JSONArray) {
                                        JSONArray results = jsonObject.getJSONArray("PostOffice");
                                        // Each post office overwrites the city and state in turn,
                                        // so the last entry with a value other than "null" wins.
                                        // With two entries, the second one's district is shown.
                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject postOffice = results.getJSONObject(i);
                                            // org.json's getString returns the text "null" for a
                                            // JSON null, so that text is skipped rather than
                                            // displayed.
                                            if (postOffice.has("District") && !postOffice.getString("District")
                                            .equalsIgnoreCase("null")) {
                                                et_city.setText(postOffice.getString("District"));
                                            }
                                            if (postOffice.has("State") && !postOffice.getString("State")
                                                    .equalsIgnoreCase("null")) {
                                                et_state.setText(postOffice.getString("State"));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                });
    }

    private void sendDataToServer() {
        if (mActivity != null) {
            final ProgressDialog progress = new ProgressDialog(mActivity);
            // The dialog is shown before the connectivity check and dismissed again if there is no
            // network.
            progress.show();

            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                progress.dismiss();
                return;
            }
            try {
                // The body holds only what the form gives; an empty optional field is left out.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
                if(et_first_name.getText().length() != 0) {
                    jsonObject.put("firstName", et_first_name.getText().toString());
                }
                if(!TextUtils.isEmpty(et_mobile_number.getText())) {
                    jsonObject.put("mobileNo", et_mobile_number.getText().toString());
                }

                if (et_address.getText().length() != 0) {
                    jsonObject.put("address", et_address.getText().toString());
                }
                if (et_pin_code.getText().length() != 0) {
                    jsonObject.put("pincode", et_pin_code.getText().toString());
                }
                if (et_city.getText().length() != 0) {
                    jsonObject.put("city", et_city.getText().toString());
                }
                if (et_state.getText().length() != 0) {
                    jsonObject.put("state", et_state.getText().toString());
                }
                jsonObject.put("countryId", 103);
                // Email, vehicle number, year and color are sent even when empty, unlike the
                // optional fields above.
                jsonObject.put("emailId", et_email_id.getText().toString());
                jsonObject.put("vehicleNo", et_vehicle_no.getText().toString());
                jsonObject.put("vehicleYear", et_vehicle_year.getText().toString());
                // A failure in this inner block leaves out only make and model; the rest of the
                // body is still sent.
                try {
                    jsonObject.put("make", et_vehicle_make.getText().toString());
                    String model = et_vehicle_model.getText().toString();
                    // Every occurrence of the make is stripped from the model text, e.g. make
                    // "Skoda" with model "Skoda Laura" sends "Laura".
                    jsonObject.put("model", model.replace(et_vehicle_make.getText(), "").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonObject.put("color", et_vehicle_color.getText().toString());
                // The service value is read from licenseModel, so a null model stops the request
                // here.
                jsonObject.put("service", licenseModel.getSymbol());

                ApiClient connection = ApiClient.getInstance(mActivity);
                connection.post("https://portal.example/rsa/register", jsonObject, new ApiClient
                        .ResponseCallback2
                        () {

                    @Override
                    public void onResponse(ApiClient.ApiResponse responseData) {
                        if (mActivity != null) {
                            if (responseData != null && responseData.statusCode == ApiClient.ApiResponse.SUCCESS) {

                                try {
                                    JSONObject resObj = new JSONObject(responseData.body);
                                    if (resObj.has("status") && resObj.getString("status")
                                            .equalsIgnoreCase("SUCCESS")) {

                                        if (resObj.has("payLoad")) {
                                            JSONObject payLoad = resObj.getJSONObject("payLoad");
                                            // optLong returns 0 when "rsaId" is missing; that
                                            // value is still saved under "RSA_ID" and passed on to
                                            // the payment screen.
                                            long rsaId = payLoad.optLong("rsaId");
                                            ChildPreferences.getInstance(mActivity).saveLong("RSA_ID", rsaId);
                                            goToAutoServicePaymentFrag(mActivity, rsaId, licenseModel);
                                        }
                                    } else if(resObj.has("err")) {
                                        String errorMessage = resObj.getJSONObject("err").getString("errorMessage");
                                        AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (responseData != null && responseData.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, responseData.message, Toast.LENGTH_SHORT).show();
                            }

                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            // validateData marks the first empty required field, and the toast adds a general
            // hint.
            if (validateData()) {
                sendDataToServer();
            } else {
                AppUtils.showToast(mActivity, "Please fill all compulsory fields");
            }
        }
    }

    /**
     * Clears the errors, then checks the required fields in order: name, mobile, address, pin
     * code, city, vehicle number, year, make, model. It stops at the first empty field and marks
     * only that field. It returns true only when all nine fields are non-empty; email, state and
     * color are never required.
     */
    private boolean validateData() {
        boolean isOk = false;
        et_first_name.setError(null);
        et_mobile_number.setError(null);
        et_vehicle_no.setError(null);

        et_vehicle_year.setError(null);
        et_vehicle_make.setError(null);
        et_vehicle_model.setError(null);
        et_address.setError(null);
        et_city.setError(null);
        if (et_first_name.length() == 0) {
            et_first_name.setError(mActivity.getString(R.string.pls_enter_name));
        } else if (et_mobile_number.length() == 0) {
            et_mobile_number.setError(mActivity.getString(R.string.pls_enter_mobile_num));
        } else if(et_address.length() == 0){
            et_address.setError("Address Mandatory");
        } else if(et_pin_code.length() == 0){
            et_pin_code.setError("PinCode Mandatory");
        } else if(et_city.length() == 0){
            et_city.setError("City Mandatory");
        }   else if (et_vehicle_no.length() == 0) {
            et_vehicle_no.setError(mActivity.getString(R.string.pls_enter_car_num));
        } else if( et_vehicle_year.length() == 0){
            et_vehicle_year.setError("Manufacture year Mandatory");
        }  else if (et_vehicle_make.length() == 0) {
            et_vehicle_make.setError("Vehicle make Mandatory");
        } else if (et_vehicle_model.length() == 0) {
            et_vehicle_model.setError("Vehicle Model Mandatory");
        } else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result finishes the host, including the one
        // from the payment screen started with code 100.
        if (resultCode == android.app.Activity.RESULT_OK) {
            mActivity.finish();
        }
    }

    private void goToAutoServicePaymentFrag(AppCompatActivity context, long rsaId, PriceInfo licenseInfo) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("frag_name", AutoServicePaymentFrag.class.getSimpleName());
        intent.putExtra("licenseModel", licenseInfo);
        intent.putExtra("title", getResources().getString(R.string.locate_protect));
        intent.putExtra("rsaId", rsaId);
        // The payment screen passes its result back through the host, which onActivityResult above
        // handles.
        startActivityForResult(intent, 100);
    }
}
