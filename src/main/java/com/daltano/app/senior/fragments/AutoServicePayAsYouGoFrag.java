/*
 * Collects a roadside-service request: contact details, vehicle, service type and an optional
 * picked location. It either posts the request to the server or, when the passed RsaPolicyModel
 * has a positive amount, locks the form and sends the user to payment instead. onCreateView reads
 * rsaModel before init and initSpinners, because both use it for prefill and locking. Unpaid
 * requests are validated and sent by sendDataToServer on an AsyncTask, and the reply becomes a
 * toast or a case-number dialog. onActivityResult handles two codes: 676 stores a chosen Address,
 * and 677 confirms payment and opens the success screen.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.ccavenue.uifiles.WebViewActivity;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.SearchableListAdapter;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.daltano.app.views.LabelledSpinner;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoServicePayAsYouGoFrag extends CustomFragment {

    /**
     * Set to null in onDestroy; onPostExecute checks it before touching any UI.
     */
    AppCompatActivity mActivity;

    EditText et_first_name, et_email_id, et_mobile_number,
            et_vehicle_no, et_comment, et_vehicle_year, et_vehicle_color;

    AutoCompleteTextView et_vehicle_make, et_vehicle_model;

    android.support.design.widget.TextInputLayout til_address,til_amount;
    AsyncTask<String, String, String> asyncTask;
    ProgressDialog mProgressDialog;

    /**
     * Starts as "TOWING". It is replaced by rsaModel's service when that is non-empty and by every
     * spinner selection, and it is sent as the "service" field.
     */
    String service = "TOWING";

    /**
     * Set only from a map-picker result, and reset to null when the location spinner picks any
     * other entry; while it is null, the request falls back to LocationTracker2.lastLog.
     */
    LocationLogParent locationLogParent;
    RsaPolicyModel rsaModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.pay_as_you_go_frag, viewGroup, false);
        mActivity = (AppCompatActivity) getActivity();

        if (getArguments() != null) {
            // Read with the untyped get, so the argument has to be stored under "rsaModel" as an
            // RsaPolicyModel or the cast fails.
            rsaModel = (RsaPolicyModel) getArguments().get("rsaModel");
        }

        // init has to run first, because it may set service from rsaModel, and initSpinners
        // preselects the spinner entry that matches service.
        init(rootView);
        initSpinners(rootView);

        return rootView;
    }

    private void init(View rootView) {
        TextView tv_submit = rootView.findViewById(R.id.tv_submit);
        // The fragment itself is the click listener; onClick dispatches on the tv_submit id.
        tv_submit.setOnClickListener(this);

        et_first_name = rootView
                .findViewById(R.id.et_first_name);
        et_email_id = rootView.findViewById(R.id.et_email_id);
        et_mobile_number = rootView
                .findViewById(R.id.et_mobile_number);
        et_vehicle_no = rootView
                .findViewById(R.id.et_vehicle_no);
        et_comment = rootView.findViewById(R.id.et_comment);
        et_vehicle_make = rootView.findViewById(R.id.et_vehicle_make);
        et_vehicle_model = rootView.findViewById(R.id.et_vehicle_model);
        et_vehicle_color = rootView.findViewById(R.id.et_vehicle_color);
        et_vehicle_year = rootView.findViewById(R.id.et_vehicle_year);
        til_amount=(android.support.design.widget.TextInputLayout) rootView.findViewById(R.id.til_amount);

        til_address = (android.support.design.widget.TextInputLayout) rootView.findViewById(R.id.til_address);
        // The address field stays hidden until a location comes back from the map picker.
        til_address.setVisibility(View.GONE);

        // prefill data
        if (rsaModel != null) {
            et_first_name.setText(rsaModel.getFirstName());
            et_email_id.setText(rsaModel.getEmail());

            if (rsaModel.getMobileNo() != null) {
                et_mobile_number.setText(rsaModel.getMobileNo().toString());
            }
            et_vehicle_no.setText(rsaModel.getVehicleNo());

            et_vehicle_make.setText(rsaModel.getMake());
            et_vehicle_model.setText(rsaModel.getModel());
            et_vehicle_year.setText(rsaModel.getVehicleYear());

            if (!TextUtils.isEmpty(rsaModel.getService())) {
                service = rsaModel.getService();
            }

            // A positive amount means the request already exists and only payment remains. Every
            // field is disabled, the amount is shown and the submit label switches to the pay
            // text; onClick checks the same amount to choose payment.
            if (rsaModel.getAmount() > 0) {
                et_first_name.setEnabled(false);
                et_email_id.setEnabled(false);
                et_mobile_number.setEnabled(false);
                et_vehicle_no.setEnabled(false);
                et_vehicle_make.setEnabled(false);
                et_vehicle_model.setEnabled(false);
                et_vehicle_color.setEnabled(false);
                et_vehicle_year.setEnabled(false);
                til_amount.getEditText().setText(rsaModel.getAmount()+"");
                til_amount.setVisibility(View.VISIBLE);
                tv_submit.setText(mActivity.getString(R.string.pay_button));
            }
        }

        et_mobile_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The exactly-10-characters rule for the mobile number applies only in this blur
                // check; counted characters include spaces. validateData runs first.
                if (!hasFocus) {
                    validateData();
                    if (TextUtils.isEmpty(et_mobile_number.getText())
                            || et_mobile_number.getText().length() != 10) {
                        et_mobile_number.setError(mActivity
                                .getString(R.string.pls_enter_mobile_num));
                    }
                }
            }
        });

        et_vehicle_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(et_vehicle_no.getText())) {
                        et_vehicle_no.setError(mActivity
                                .getString(R.string.pls_enter_car_num));
                    } else {
                        et_vehicle_no.setError(null);
                    }
                    // The vehicle-number error set just above can be cleared here, because
                    // validateData clears every error and then flags only the first empty
                    // mandatory field; with the name empty, only the name error remains.
                    validateData();
                }
            }
        });

        // Model suggestions start empty and are filled only when the make field loses focus.
        ArrayList<String> vehicle_model_list = new ArrayList<>();
        final SearchableListAdapter modelAdapter = new SearchableListAdapter(mActivity, vehicle_model_list);
        et_vehicle_model.setAdapter(modelAdapter);


        // The make list is copied into an ArrayList, since the list from Arrays.asList has a fixed
        // size.
        List<String> googlevisionTag = Arrays.asList(getResources().getStringArray(R.array.cars_make_list));
        ArrayList<String> vehicleNameList = new ArrayList<>();
        vehicleNameList.addAll(googlevisionTag);

        final SearchableListAdapter makeAdapter = new SearchableListAdapter(mActivity, vehicleNameList);
        et_vehicle_make.setAdapter(makeAdapter);

        et_vehicle_make.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On leaving the make field, the model list is rebuilt: an empty make empties
                    // it, otherwise it holds the cars matching the typed make by prefix. In both
                    // cases the model text is cleared, so a model from another make cannot stay
                    // filled in.
                    String vehicleMake = et_vehicle_make.getText().toString();
                    if (TextUtils.isEmpty(vehicleMake)) {
                        //empty data to model and refresh adapter
                        modelAdapter.getItems().clear();
                        modelAdapter.notifyDataSetChanged();
                        et_vehicle_model.setText(null);
                    } else {
                        /**
                         * search for cars - prefix
                         */
                        ArrayList<String> data = AppUtils.findCarsByPrefix(mActivity, vehicleMake);

                        // update model adapter items
                        modelAdapter.getItems().clear();
                        modelAdapter.getItems().addAll(data);
                        modelAdapter.notifyDataSetChanged();
                        et_vehicle_model.setText(null);
                    }
                }
            }
        });
    }

    private void initSpinners(View rootView) {
        LabelledSpinner spinner_service = rootView
                .findViewById(R.id.spinner_service);

        String services[] = mActivity.getResources().getStringArray(
                R.array.service_type);
        // Preselects the entry exactly equal to service, case-sensitive; if none matches, the
        // spinner keeps its default selection.
        for (int index = 0; index < services.length; index++) {
            if (services[index].equals(service)) {
                spinner_service.setSelection(index);
                break;
            }
        }

        spinner_service
                .setOnSelectionListener(new LabelledSpinner.SelectionListener() {
                    @Override
                    public void onSelected(View view) {
                        if (view instanceof TextView) {
                            String service_selected = ((TextView) view)
                                    .getText().toString();
                            // Stores the displayed label, so the server receives the service text
                            // exactly as the spinner shows it.
                            service = service_selected;
                        }
                    }
                });


        LabelledSpinner spinner_location = rootView
                .findViewById(R.id.spinner_location);

        spinner_location.setOnSelectionListener(new LabelledSpinner.SelectionListener() {
            @Override
            public void onSelected(View view) {
                if (view instanceof TextView) {
                    String location_selected = ((TextView) view)
                            .getText().toString();

                    // The choose-location entry opens the map picker. Any other entry hides the
                    // address field and drops an earlier pick, so sending falls back to the
                    // tracked position.
                    if (!TextUtils.isEmpty(location_selected) && location_selected.equals(mActivity.getString(R.string.choose_location))) {
                        goToLocationChooseMapsActivity();
                    } else {
                        til_address.setVisibility(View.GONE);
                        locationLogParent=null;
                    }
                }
            }
        });

        // Locks both spinners under the same positive-amount rule that disabled the text fields in
        // init.
        if(rsaModel.getAmount()>0){
            spinner_location.setEnabled(false);
            spinner_service.setEnabled(false);
        }
    }

    private void goToLocationChooseMapsActivity() {
        Intent intent = new Intent(mActivity, LocationChooseMapsActivity.class);

        // Seeds the map picker with the last tracked position when one exists; otherwise no
        // coordinates are passed.
        if (LocationTracker2.lastLog != null) {
            intent.putExtra("latitude", LocationTracker2.lastLog.getLatitude());
            intent.putExtra("longitude", LocationTracker2.lastLog.getLongitude());
        }

        // Started from the host activity with code 676, so the result first arrives at the
        // activity's onActivityResult.
        mActivity.startActivityForResult(intent, 676);
    }

    /**
     * Opens the payment web screen with the merchant credentials from resources, the order id,
     * currency, amount, and the success and cancel URLs. Five merchant params carry the RSA id,
     * the childId argument, the amount, the mobile number and the first name. Code 677 routes a
     * successful return to the success screen.
     */
    private void callCCAvenueWebActivity(long childId, long rsaId, String currency, String amount, String success_url, String cancel_url) {

        Intent mainActivity = new Intent(mActivity, WebViewActivity.class);

        mainActivity.putExtra("access_code", mActivity.getResources().getString(R.string.ccavenue_merchant_access_code));
        mainActivity.putExtra("merchant_id", mActivity.getResources().getString(R.string.ccavenue_merchant_id));

        /**
         * prepare orderId, redirectUrl
         */
        String orderId = AppUtils.buildTimestampedLabel(rsaId + "", childId);
        String redirectUrl = success_url;
        // "RENEW" is appended to the cancel URL; onClick passes one that ends in "purchaseType=",
        // so it fills that query value.
        String cancelUrl = cancel_url + "RENEW";

        mainActivity.putExtra("order_id", orderId);
        mainActivity.putExtra("currency", currency);
        mainActivity.putExtra("amount", amount);

        mainActivity.putExtra("redirect_url", redirectUrl);
        mainActivity.putExtra("cancel_url", cancelUrl);

        String rsa_key_url = "https://app.roadassist.example/android-get-rsa";
        mainActivity.putExtra("rsa_key_url", rsa_key_url);

        mainActivity.putExtra("merchant_param1", rsaId + "");
        mainActivity.putExtra("merchant_param2", childId + "");
        mainActivity.putExtra("merchant_param3", amount + "");
        mainActivity.putExtra("merchant_param4", rsaModel.getMobileNo() + "");
        mainActivity.putExtra("merchant_param5", rsaModel.getFirstName() + "");

        startActivityForResult(mainActivity, 677);

    }

    private void goToAutoServicePaymentSuccessFragment(AppCompatActivity activity) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("frag_name",
                AutoServicePaymentSuccessFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.locate_365_auto));

        intent.putExtra("pfuId", rsaModel.getRsaId());
        intent.putExtra("message", getResources().getString(R.string.auto_service_pfu_payment_success_msg));

        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (Activity.RESULT_OK == resultCode) {

            /**
             * Location data
             */
            if (requestCode == 676) {
                // The picker returns an Address under the "Message" extra; its first address line
                // becomes both the shown and the sent address.
                Address address = data.getExtras().getParcelable("Message");
                if (address != null) {
                    String addressLocation = address.getAddressLine(0);
                    double latitude = address.getLatitude();
                    double longitude = address.getLongitude();

                    // A fresh LocationLogParent replaces any earlier pick, so only the latest
                    // chosen location is sent.
                    locationLogParent = new LocationLogParent();
                    locationLogParent.setLatitude(latitude);
                    locationLogParent.setLongitude(longitude);
                    locationLogParent.setAddressString(addressLocation);

                    til_address.setVisibility(View.VISIBLE);
                    til_address.getEditText().setText(addressLocation);
                }
            } else if (677 == requestCode) {
                // Any OK result from the payment screen counts as paid; nothing is read from data.
                goToAutoServicePaymentSuccessFragment(mActivity);
            }
        }

    }


    /**
     * Clears the six mandatory-field errors, then checks name, mobile, vehicle number, year, make
     * and model in that order and flags only the first empty one; email, color and comment are
     * optional. For example, a filled name with an empty mobile returns false, and only the mobile
     * error is set.
     */
    private boolean validateData() {
        boolean isValidated = false;

        et_first_name.setError(null);
        et_mobile_number.setError(null);
        et_vehicle_no.setError(null);
        et_vehicle_year.setError(null);
        et_vehicle_make.setError(null);
        et_vehicle_model.setError(null);

        if (et_first_name.length() == 0) {
            et_first_name.setError(mActivity
                    .getString(R.string.pls_enter_name));
        } else if (et_mobile_number.length() == 0) {
            et_mobile_number.setError(mActivity
                    .getString(R.string.pls_enter_mobile_num));
        } else if (et_vehicle_no.length() == 0) {
            et_vehicle_no.setError(mActivity
                    .getString(R.string.pls_enter_car_num));
        } else if (et_vehicle_year.length() == 0) {
            et_vehicle_year.setError("Manufacture year Mandatory");
        } else if (et_vehicle_make.length() == 0) {
            et_vehicle_make.setError("Vehicle make Mandatory");
        } else if (et_vehicle_model.length() == 0) {
            et_vehicle_model.setError("Vehicle Model Mandatory");
        }
        else {
            isValidated = true;
        }

        return isValidated;
    }

    private void sendDataToServer() {

        // The dialog is shown before the network check and kept in mProgressDialog, so onDestroy
        // can dismiss it if the fragment goes away mid-request.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        mProgressDialog = progressDialog;

        // With no network, an alert is shown and the dialog dismissed before any payload is built.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }

        // prepare JSON request body

        JSONObject payload = new JSONObject();

        try {
            ChildPreferences childPreferences = ChildPreferences.getInstance(mActivity);
            payload.put("parentId", childPreferences.getParentId());
            payload.put("firstName", et_first_name.getText().toString());
            payload.put("name", et_first_name.getText().toString());

            payload.put("mobileNo", et_mobile_number.getText().toString());
            payload.put("countryId", 103);

            payload.put("emailId", et_email_id.getText().toString());
            payload.put("vehicleNo", et_vehicle_no.getText().toString());
            payload.put("vehicleYear", et_vehicle_year.getText().toString());

            payload.put("make", et_vehicle_make.getText().toString());
            payload.put("model", et_vehicle_model.getText().toString());
            payload.put("color", et_vehicle_color.getText().toString());

            payload.put("comment", et_comment.getText().toString());

            payload.put("service", service);

        } catch (JSONException e) {
            // A JSON error here is only logged, and the request still goes out with whatever
            // fields were already added.
            e.printStackTrace();
        }

        // Captured as a final local so the background IO-failure path can put it into its error
        // JSON.
        final String sendFailed = mActivity.getString(R.string.server_wrong_message);
        // A raw AsyncTask: doRequest returns a String, which onPostExecute casts back.
        asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return doRequest();
            }

            private String doRequest() {
                try {

                    String childAddress = "";

                    // Address priority for a picked location is the address field text, then the
                    // stored address, then a lookup from its coordinates. Without a pick, the last
                    // tracked position is looked up instead. With neither, childAddress stays
                    // empty and no coordinates are added.
                    if(locationLogParent !=null) {

                        if (!TextUtils.isEmpty(til_address.getEditText().getText()))
                            childAddress = til_address.getEditText().getText().toString();
                        else if (TextUtils.isEmpty(locationLogParent.getAddressString()))
                            childAddress = AppUtils.getAddress(mActivity, locationLogParent.getLatitude(), locationLogParent.getLongitude());
                        else
                            childAddress = locationLogParent.getAddressString();

                        payload.put("latitude", locationLogParent.getLatitude());
                        payload.put("longitude", locationLogParent.getLongitude());
                    } else if(LocationTracker2.lastLog !=null){

                        childAddress = AppUtils.getAddress(mActivity, LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude());
                        // Caches the looked-up address on the shared tracker log only when it has
                        // none, so later readers of lastLog see it.
                        if(TextUtils.isEmpty(LocationTracker2.lastLog.getAddressString())){
                            LocationTracker2.lastLog.setAddressString(childAddress);
                        }

                        payload.put("latitude", LocationTracker2.lastLog.getLatitude());
                        payload.put("longitude", LocationTracker2.lastLog.getLongitude());
                    }

                    // An empty address, whether from no location or a failed lookup, gets the same
                    // error as a foreign one, and nothing is posted.
                    if(TextUtils.isEmpty(childAddress)){
                        return AppUtils.buildErrorJson("This service is available for our Indian Customers only currently.").toString();
                    }

                    // dont proceed if location is not from India

                    boolean isIndia = childAddress.toLowerCase().contains("india");

                    // The check is a case-insensitive substring match on the address, e.g. "Pune,
                    // Maharashtra, India" passes, while an address without "india" anywhere
                    // returns the error JSON.
                    if(isIndia ==false){
                        return AppUtils.buildErrorJson("This service is available for our Indian Customers only currently.").toString();
                    }

                    // The address goes in last, only after the country check has passed.
                    payload.put("address",childAddress);

                    String url = "https://app.roadassist.example/rsa/pfu";

                    try {

                        // Runs synchronously on the background thread, and the raw response is
                        // returned whether it is empty or not.
                        String data = ApiClient.postSync(mActivity, url, payload);

                        if (!TextUtils.isEmpty(data)) {

                            Logger.debug("AutoServicePayAsYouGoFrag", url, " request: ", payload, " response: ", data);
                        }
                        return data;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // IO failures return an error JSON built from sendFailed instead of null.
                        return AppUtils.buildErrorJson(sendFailed).toString();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSONException from payload.put; null makes onPostExecute
                // just dismiss the dialog.
                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                String res = (String) obj;
                super.onPostExecute(res);

                if (mActivity != null) {
                    // A null or empty result only dismisses the progress dialog and shows no
                    // message.
                    if (TextUtils.isEmpty(res)) {
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Any status other than SUCCESS (case-insensitive), including a
                            // missing one, is a failure: a toast appears only if an err object
                            // with errorMessage exists, otherwise nothing is shown. On success the
                            // dialog appears only when payLoad holds caseNo.
                            if ((!jsonObject.has("status"))
                                    || (!jsonObject.getString("status")
                                    .equalsIgnoreCase("SUCCESS"))) {
                                if (jsonObject.has("err")) {
                                    JSONObject errObject = jsonObject
                                            .getJSONObject("err");
                                    String message = errObject
                                            .getString("errorMessage");
                                    AppUtils3.showToast(mActivity,
                                            message, Toast.LENGTH_LONG);
                                }
                            } else {
                                if (jsonObject.has("payLoad")) {
                                    JSONObject responsePayload = jsonObject.getJSONObject("payLoad");

                                    if(responsePayload.has("caseNo")) {
                                        String caseNo = responsePayload.getString("caseNo");
                                        showSuccess(caseNo);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the dialog is still dismissed just
                            // below.
                            e.printStackTrace();
                        }
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };

        // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
        // serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A non-cancelable dialog: Continue sets RESULT_OK on the host activity and finishes it.
     */
    private void showSuccess(String caseNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.request_sent));
        // The case number is appended to fixed text, so caseNo "C123" ends the message with "case
        // no. is C123".
        String message = "Your request is sent. You will receive a call from us in 15 minutes and your case no. is "+caseNo;
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(mActivity.getResources().getString(R.string.continue_info),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent data = new Intent();
                                mActivity.setResult(Activity.RESULT_OK, data);
                                mActivity.finish();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_submit){
            // A positive amount goes straight to payment without validation; otherwise the form is
            // validated and sent, or a toast asks for the missing fields.
            if(rsaModel.getAmount()>0){

                // The parent id from preferences is passed as childId, so it ends up in the order
                // id and merchant_param2.
                callCCAvenueWebActivity(ChildPreferences.getInstance(mActivity).getParentId(),rsaModel.getRsaId(),"INR",rsaModel.getAmount()+"","https://app.roadassist.example/rsa-pfu-payment","https://app.roadassist.example/license/cancel?purchaseType=");

            } else {
                if (validateData()) {
                    sendDataToServer();
                } else {
                    AppUtils.showToast(mActivity, "Please fill all compulsory fields");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed first so it does not outlive the fragment; setting mActivity to
        // null then makes a late onPostExecute skip all UI work.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mActivity = null;
    }
}
