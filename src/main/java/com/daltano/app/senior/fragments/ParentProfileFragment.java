/*
 * Shows and edits the parent's profile. On the first view creation it binds the form, fills the
 * language and country spinners and requests the stored profile, whose reply fills the fields, the
 * spinners and parentUser. Typing a pin code goes through PincodeTextWatcher and PincodeCheckTask,
 * which call getPostalDetails to fill city and state. Submit checks the email against the one in
 * preferences and calls sendDataToServer, which posts the form and, on success, saves parentUser,
 * updates preferences and the locale, and finishes the activity. onDestroy sets the shared
 * mActivity to null, and the network callbacks and pin-code classes check it before touching the
 * UI.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.GlobalState;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.CountryCode;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.custom.ImagePickerHelper;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentProfileFragment extends Fragment {
    /**
     * Host activity, cleared in onDestroy; the asynchronous callbacks here and the pin-code
     * classes treat null as a closed screen and stop.
     */
    AppCompatActivity mActivity;
    /**
     * Language codes parallel to the spinner's display list, so position i in one list is position
     * i in the other.
     */
    List<String> languagesCodes;

    View fragView_main;
    EditText et_first_name,et_last_name,et_email_id,et_address,et_pin_code,et_state,et_city;
    TextView et_mobile_number;
    Button tv_submit;
    Spinner spinner_language,spinner_countryCode_parent;
    /**
     * Code of the selected language, set by the spinner listener or by the loaded profile, and
     * sent as language on submit.
     */
    String languageCode;
    ArrayAdapter<String> dataAdapter;
    View tv_capture;
    ImageView iv_user_profile_photo;
    ImagePickerHelper captureImageHelper;
    private CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Pin code as last received in the loaded profile.
     */
    String pincodeString;
    /**
     * Country id taken from the selected country spinner entry or from the loaded profile's
     * countryCode, and sent as countryId.
     */
    String countryCodeLocale;
    /**
     * Local profile record; setters run while loading and while submitting, but save() runs only
     * after a successful server reply.
     */
    ParentUser parentUser;
    /**
     * Scratch index reused for both spinner selections in the profile callback.
     */
    int index1=0;

    /**
     * Stored country rows; the country spinner's positions index into this list.
     */
    ArrayList<CountryCode> countryCodeList;
    /**
     * Kept so onDestroy can dismiss the loading dialog if the screen closes before the reply
     * arrives.
     */
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated view hierarchy reuses it and skips
        // this binding, these listeners and the profile request; the listeners after this block
        // are attached on every call.
        if(fragView_main ==null) {
            fragView_main = inflater.inflate(R.layout.profile_screen, container, false);
            mActivity = (AppCompatActivity) getActivity();
            et_first_name = fragView_main.findViewById(R.id.et_first_name);
            et_last_name = fragView_main.findViewById(R.id.et_last_name);
            et_email_id = fragView_main.findViewById(R.id.et_email_id);
            et_mobile_number =  fragView_main.findViewById(R.id.et_mobile_number);
            et_address = fragView_main.findViewById(R.id.et_address);
            et_pin_code = fragView_main.findViewById(R.id.et_pin_code);
            et_state = fragView_main.findViewById(R.id.et_state);
            et_city = fragView_main.findViewById(R.id.et_city);
            tv_capture = fragView_main.findViewById(R.id.tv_capture);
            iv_user_profile_photo = fragView_main.findViewById(R.id.iv_user_profile_photo);
            spinner_language = fragView_main.findViewById(R.id.spinner_language);
            spinner_countryCode_parent = fragView_main.findViewById(R.id.spinner_countryCode_parent);
            tv_submit = fragView_main.findViewById(R.id.tv_submit);
            // Loaded once here; both the profile reply and submit write into this object.
            parentUser = AppUtils.getParentUser();

            tv_capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils3.logEvent("USER_PROFILE_IMAGE");
                    // The helper is created on the first tap and then reused, so onActivityResult
                    // and onRequestPermissionsResult only reach it after this click has happened.
                    if(captureImageHelper == null) {
                        captureImageHelper = new ImagePickerHelper();
                        captureImageHelper.setImageView(iv_user_profile_photo);
                        captureImageHelper.setHost(ParentProfileFragment.this);
                        captureImageHelper.setContext(mActivity);
                    }
                    captureImageHelper.pickImageSource(true, false);

                }
            });

            // Display names; their order must match languagesCodes below, e.g. the third entry
            // maps to "mr".
            List<String> list = new ArrayList<String>();
            list.add("English");
            list.add("हिंदी");
            list.add("मराठी");
            list.add("తెలుగు");
            list.add("ગુજરાતી");
            list.add("Español");

            languagesCodes = new ArrayList<>();
            languagesCodes.add("en");
            languagesCodes.add("hi");
            languagesCodes.add("mr");
            languagesCodes.add("te");
            languagesCodes.add("gu");
            languagesCodes.add("es");

            // The same row layout serves both the closed spinner and its dropdown.
            dataAdapter = new ArrayAdapter<String>(mActivity,R.layout.simple_textview_item2,R.id.tv_item,list);
            dataAdapter.setDropDownViewResource(R.layout.simple_textview_item2);
            spinner_language.setAdapter(dataAdapter);
            // Runs before getProfileData because the profile reply reads countryCodeList and
            // customSpinnerAdapter to select the stored country.
            setCountryCode();

            getProfileData();

                spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Maps the chosen row back to its code through the parallel list, e.g.
                        // position 3 gives "te".
                        languageCode = languagesCodes.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                spinner_countryCode_parent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The adapter was built from countryCodeList, so the spinner position
                        // lines up with the list index.
                        countryCodeLocale = countryCodeList.get(position).getCountryId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        }
        // Returning false lets the field's default editor-action handling run.
        et_pin_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(event !=null){
                    int keyCode = event.getKeyCode();
                }
                return false;
            }
        });

        // Each edit of the pin field restarts a 2.5-second delay; after the pause a 6-character
        // pin triggers getPostalDetails and any other length shows a toast.
        et_pin_code.addTextChangedListener(new PincodeTextWatcher(this));

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email stored in preferences decides the rules. With none stored, an empty
                // field submits the stored value and a typed one must match the pattern. With one
                // stored, the field is mandatory; a
                // case-insensitive match sends the stored value without the pattern check, and any
                // other text must match the pattern before it is sent.
                String fcm = ChildPreferences.getInstance(mActivity).getEmail();
                if(TextUtils.isEmpty(fcm)){
                    if(et_email_id.length()==0){
                        sendDataToServer(fcm);
                    }else{
                        if(!et_email_id.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                            Toast.makeText(mActivity, getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
                        }else {
                            sendDataToServer(et_email_id.getText().toString());
                        }
                    }
                }else{
                    if(et_email_id.length()==0){
                        et_email_id.setError("Email Mandatory");
                    }else if(et_email_id.getText().toString().equalsIgnoreCase(fcm)){
                        sendDataToServer(fcm);
                    }else{
                        if(!et_email_id.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                            Toast.makeText(mActivity, getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
                        }else {
                            sendDataToServer(et_email_id.getText().toString());
                        }
                    }
                }
            }
        });


        // Returns the same cached view on every call.
        return fragView_main;
    }

    /**
     * Looks up the typed pin code with a GET request and fills city from District and state from
     * State. Every PostOffice entry overwrites both fields in turn, so the last entry that has
     * them wins; e.g. entries A then B leave B's district. Values equal to the text "null", a
     * failed request, a non-success Status or malformed JSON leave the fields as they were. Called
     * on the UI thread from PincodeCheckTask.
     */
    void getPostalDetails(){

        ApiClient.getInstance(mActivity)
                .post("http://postalpincode.in/api/pincode/"+et_pin_code.getText().toString(), null, ApiClient.METHOD_GET, new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(final ApiClient.ApiResponse response) {
                        // The reply may arrive after onDestroy; a null activity means the views
                        // must not be touched.
                        if(mActivity == null){
                            return;
                        }
                        if(response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS){
                            try {
                                JSONObject res = new JSONObject(response.body);
                                if(res.has("Status") && res.getString("Status").equalsIgnoreCase("Success")){
                                    if(res.has("PostOffice") && res.get("PostOffice") instanceof JSONArray){
                                        JSONArray payLoad = res.getJSONArray("PostOffice");
                                        for(int i=0;i < payLoad.length(); i++){
                                            JSONObject object = payLoad.getJSONObject(i);
                                            if(object.has("District") && !object.getString("District").equalsIgnoreCase("null")){
                                                et_city.setText(object.getString("District"));
                                            }
                                            if(object.has("State") && !object.getString("State").equalsIgnoreCase("null")){
                                                et_state.setText(object.getString("State"));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the profile-edit request from the form and posts it; fcm is the email to send, chosen
     * by the submit handler. Optional text fields go into the JSON and into parentUser only when
     * non-empty, so an empty field neither sends nor clears its value. Mobile number, email,
     * language, country and token are written without an emptiness check. parentUser changes in
     * memory here but is persisted only in the success branch of the reply.
     */
    private void sendDataToServer(final String fcm) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", ChildPreferences.getInstance(mActivity).getParentId());
            if(et_first_name.getText().length()!=0){
                jsonObject.put("firstName", et_first_name.getText().toString());
                parentUser.setFirstName(et_first_name.getText().toString());
            }
            if(et_last_name.getText().length()!=0){
                jsonObject.put("lastName",  et_last_name.getText().toString());
                parentUser.setLastName(et_last_name.getText().toString());
            }
            jsonObject.put("mobileNo", et_mobile_number.getText().toString());
            parentUser.setMobileNo(et_mobile_number.getText().toString());
            if(et_address.getText().length()!=0){
                jsonObject.put("address", et_address.getText().toString());
                parentUser.setAddress(et_address.getText().toString());
            }
            if(et_pin_code.getText().length()!=0){
                jsonObject.put("pincode", et_pin_code.getText().toString());
                parentUser.setPincode(et_pin_code.getText().toString());
            }
            if(et_city.getText().length()!=0){
                jsonObject.put("city", et_city.getText().toString());
                parentUser.setCity(et_city.getText().toString());
            }
            if(et_state.getText().length()!=0){
                jsonObject.put("state", et_state.getText().toString());
                parentUser.setState(et_state.getText().toString());
            }
            jsonObject.put("countryId", 103);
            jsonObject.put("emailId", fcm);
            parentUser.setEmailId(fcm);
            jsonObject.put("language", languageCode);
            parentUser.setLanguageName(languageCode);
            // The sent countryId is the id of the selected country spinner entry.
            jsonObject.put("countryId", countryCodeLocale);
            parentUser.setCountryCode(countryCodeLocale);
            AppUtils.fetchFcmToken(mActivity);
            jsonObject.put("fcmToken", ChildPreferences.getInstance(mActivity).getFcmToken());
            // The photo goes into the request only after the picker was opened and produced a
            // Base64 image.
            if(captureImageHelper != null && !TextUtils.isEmpty(captureImageHelper.getBase64Image())) {
                jsonObject.put("profileImage", captureImageHelper.getBase64Image());
            }

            // childKey is added only when it is set and not "0".
            if (ChildPreferences.getInstance(mActivity).getChildKey() != null && !ChildPreferences.getInstance(mActivity).getChildKey().equals("0")){
                jsonObject.put("childKey", ChildPreferences.getInstance(mActivity).getChildKey());
            }

            Logger.log("SyncProfile"," Edit Data"+jsonObject );

            ApiClient.getInstance(mActivity).post("https://app.profile-host.example/profile/edit", jsonObject, new ApiClient.ResponseCallback2() {
                public void onResponse(ApiClient.ApiResponse apiResponse) {
                    // Stops if the fragment was destroyed while the request was in flight.
                    if(mActivity == null){
                        return;
                    }
                    // A reply with FAILURE status returns without a message; a null reply or any
                    // other non-success status shows the generic server error.
                    if (apiResponse == null || apiResponse.statusCode != ApiClient.ApiResponse.SUCCESS) {
                        if(apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            return;
                        }
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject res = new JSONObject(apiResponse.body);
                        // A status that is absent or the text "null" ends handling silently; any
                        // status other than success shows err.errorMessage when err is an object.
                        if(res.has("status") && !res.getString("status").equalsIgnoreCase("null")) {
                            if (res.getString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(mActivity, res.getString("status"), Toast.LENGTH_SHORT).show();
                                // Persists the values copied into parentUser while the request was
                                // being built.
                                parentUser.save();
                                // Display name is the first name, then a space and the last name
                                // when present: first "A" and last "B" give "A B", only last "B"
                                // gives " B", and both empty give "".
                                String pname="";

                                if(et_first_name.getText().toString().length()!=0){
                                    pname=et_first_name.getText().toString();
                                }
                                if(et_last_name.getText().toString().length()!=0){
                                    pname=pname+" "+et_last_name.getText().toString();
                                }

                                ChildPreferences.getInstance(mActivity).setName(pname);
                                // Global state and preferences take the submitted email, so the
                                // next submit compares against it.
                                GlobalState.getInstance().emailId = fcm;
                                ChildPreferences.getInstance(mActivity).setEmail(fcm);
                                // Applies the chosen language before the activity closes.
                                AppUtils3.setLocale(languageCode, mActivity);
                                mActivity.finish();
                            } else if(res.has("err") && res.get("err") instanceof JSONObject) {
                                Toast.makeText(mActivity, ((JSONObject)res.get("err")).getString("errorMessage"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException unused) {unused.printStackTrace();}
                }
            });
        } catch (JSONException unused) {
            unused.printStackTrace();

        }
    }


    /**
     * Finds the position of a language code, ignoring case: "TE" gives 3, and an unknown code
     * gives 0, the English entry.
     */
    private int getIndex(String languageCode) {
        int index = 0;

        for (int i = 0; i < languagesCodes.size(); i++) {
            if (languagesCodes.get(i).equalsIgnoreCase(languageCode)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Matches the argument, a country's ISO id as the profile and the spinner hold it, against
     * each entry's getCountryId, ignoring case; an empty list or no match gives 0, the first
     * spinner entry.
     */
    private int getCountryCode(String languageCode) {
        if(countryCodeList.size() > 0){
            for (int i = 0; i < countryCodeList.size(); i++) {
                if (countryCodeList.get(i).getCountryId().equalsIgnoreCase(languageCode)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Requests the parent's profile behind a loading dialog and fills the form, spinners and
     * parentUser from the payLoad object. Each key is applied only when present and not the text
     * "null", so missing keys leave the form's current values. The dialog is dismissed on a failed
     * reply and after parsing, including when parsing throws; when the activity is gone the
     * callback returns early, and onDestroy has already dismissed the dialog.
     */
    private void getProfileData() {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.show();
        mProgressDialog = progressDialog;

        JSONObject jsonObject = new JSONObject();
        try {
            // The parent id is turned into a string by concatenation for this request.
            jsonObject.put("userId", ChildPreferences.getInstance(mActivity).getParentId()+"");

            ApiClient.getInstance(mActivity).post("https://app.profile-host.example/mobile/get-parent-profile", jsonObject, new ApiClient.ResponseCallback2() {
                public void onResponse(ApiClient.ApiResponse apiResponse) {
                    if(mActivity == null){
                        return;
                    }
                    if (apiResponse == null || apiResponse.statusCode != ApiClient.ApiResponse.SUCCESS) {
                        Toast.makeText(mActivity, getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;
                    }

                    Logger.log("checkResponse","-SyncProfile--->"+apiResponse.body);
                    try {
                        JSONObject res = new JSONObject(apiResponse.body);
                        if(res.has("status") && !res.getString("status").equalsIgnoreCase("null")) {
                            if (res.getString("status").equalsIgnoreCase("success")) {
                                if (res.has("payLoad") && res.get("payLoad") instanceof JSONObject) {
                                    JSONObject payload = res.getJSONObject("payLoad");

                                    // The field is filled only when the email matches the pattern,
                                    // but preferences and parentUser store the value as received.
                                    if (payload.has("emailId") && !payload.getString("emailId").equalsIgnoreCase("null")) {
                                        String email = payload.getString("emailId");
                                        if(email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                                            et_email_id.setText(email);
                                        }
                                        GlobalState.getInstance().emailId = et_email_id.getText().toString();
                                        ChildPreferences.getInstance(mActivity).setEmail(email);
                                        parentUser.setEmailId(email);
                                    }
                                    if (payload.has("mobileNo") && !payload.getString("mobileNo").equalsIgnoreCase("null")) {
                                        String mobile = payload.getString("mobileNo");
                                        et_mobile_number.setText(mobile);
                                        parentUser.setMobileNo(mobile);
                                    }
                                    // The loaded language is applied to the app locale at once and
                                    // selected in the spinner; a code missing from languagesCodes
                                    // selects English.
                                    if (payload.has("language") && !payload.getString("language").equalsIgnoreCase("null")) {
                                        languageCode = payload.getString("language");
                                        AppUtils3.setLocale(payload.getString("language"), mActivity);
                                        if(languageCode != null){
                                            index1 = getIndex(languageCode);
                                        }
                                        spinner_language.setSelection(index1);
                                        dataAdapter.notifyDataSetChanged();
                                        parentUser.setLanguageName(languageCode);
                                    }
                                    // The country spinner is set to the stored code and then
                                    // disabled, so once the profile has a country it is shown but
                                    // cannot be changed here; no match selects the first entry.
                                    if (payload.has("countryCode") && !payload.getString("countryCode").equalsIgnoreCase("null")) {
                                         countryCodeLocale = payload.getString("countryCode");

                                        if(countryCodeLocale != null){
                                            index1 = getCountryCode(countryCodeLocale);
                                        }
                                        spinner_countryCode_parent.setSelection(index1);
                                        spinner_countryCode_parent.setEnabled(false);
                                        customSpinnerAdapter.notifyDataSetChanged();
                                        parentUser.setCountryCode(countryCodeLocale);
                                    }
                                    if (payload.has("address") && !payload.getString("address").equalsIgnoreCase("null")) {
                                        String address = payload.getString("address");
                                        et_address.setText(address);
                                        parentUser.setAddress(address);
                                    }
                                    if (payload.has("pincode") && !payload.getString("pincode").equalsIgnoreCase("null")) {
                                        pincodeString = payload.getString("pincode");
                                        // If PincodeTextWatcher is already attached, this setText
                                        // counts as an edit and schedules the postal lookup, which
                                        // may later overwrite the city and state loaded below.
                                        et_pin_code.setText(pincodeString);
                                        parentUser.setPincode(pincodeString);
                                    }
                                    if (payload.has("state") && !payload.getString("state").equalsIgnoreCase("null")) {
                                        String state = payload.getString("state");
                                        et_state.setText(state);
                                        parentUser.setState(state);
                                    }
                                    if (payload.has("city") && !payload.getString("city").equalsIgnoreCase("null")) {
                                        String city = payload.getString("city");
                                        et_city.setText(city);
                                        parentUser.setCity(city);
                                    }
                                    if (payload.has("firstName") && !payload.getString("firstName").equalsIgnoreCase("null")) {
                                        String firstName = payload.getString("firstName");
                                        et_first_name.setText(firstName);
                                        parentUser.setFirstName(firstName);
                                    }
                                    if (payload.has("lastName") && !payload.getString("lastName").equalsIgnoreCase("null")) {
                                        String lastName = payload.getString("lastName");
                                        et_last_name.setText(lastName);
                                        parentUser.setLastName(lastName);
                                    }

                                    if (payload.has("parentImageUrl") && !payload.getString("parentImageUrl").equalsIgnoreCase("null")) {
                                        // drop the cached copy so the current photo is fetched again
                                        Picasso.with(mActivity)
                                                .invalidate(Uri.parse("https://app.profile-host.example"+payload.getString("parentImageUrl")));

                                        // The dummy drawable shows until the photo has loaded.
                                        Picasso.with(mActivity)
                                                .load("https://app.profile-host.example" + payload.getString("parentImageUrl"))
                                                .placeholder(ContextCompat.getDrawable(mActivity, R.drawable.dummy))
                                                .into(iv_user_profile_photo);
                                    }


                                    // Saves everything merged from payLoad, after all fields have
                                    // been set.
                                    parentUser.save();
                                }
                            } else if (res.has("err") && res.get("err") instanceof JSONObject) {
                                Toast.makeText(mActivity, ((JSONObject)res.get("err")).getString("errorMessage"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException unused) {unused.printStackTrace();}
                    // Reached both after success and after a caught JSON error.
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes camera or gallery results to the picker helper; results that arrive before the helper
     * exists are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(captureImageHelper != null){
            captureImageHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any denied permission ends here; with all granted, request code 4 reopens the picker with
     * the same arguments as the photo click. A null or empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults != null) {
            if(grantResults.length > 0) {
                for(int resultData : grantResults) {
                    if (resultData != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                switch (requestCode) {
                    case 4: {
                        captureImageHelper.pickImageSource(true, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Dismisses a still-open loading dialog and clears mActivity, which every network callback and
     * the pin-code task check before using the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        mActivity = null;
    }

    /**
     * Country spinner adapter: each row shows one entry's country code text.
     */
    public class CustomSpinnerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<CountryCode> countryCodes;

        /**
         * Keeps the given list itself, which is the list countryCodeList refers to, so positions
         * match.
         */
        public CustomSpinnerAdapter(Context context, ArrayList<CountryCode> countryCodes) {
            this.countryCodes = countryCodes;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return countryCodes.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * A new row is inflated on every call; the recycled view passed in is not reused.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflater.inflate(R.layout.simple_textview_item2, null );

            TextView text = view.findViewById(R.id.tv_item);
            // Left padding of 20, which setPadding takes in pixels.
            text.setPadding(20, 0, 0, 0);

            // The code is shown only when the country name is non-empty; otherwise the row keeps
            // the layout's default text.
            if (!TextUtils.isEmpty(countryCodes.get(i).getCountryName())) {
                text.setText(countryCodes.get(i).getCountryCode());
            }
            return view;
        }
    }

    /**
     * Loads every stored CountryCode row; the list's order fixes the spinner positions used by
     * getCountryCode and by the selection listener.
     */
    private void setCountryCode() {
        countryCodeList = (ArrayList<CountryCode>) CountryCode.listAll(CountryCode.class);
        customSpinnerAdapter = new CustomSpinnerAdapter(mActivity, countryCodeList);
        spinner_countryCode_parent.setAdapter(customSpinnerAdapter);
    }


}
