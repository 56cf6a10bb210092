/*
 * Shows a roadside-assistance request form as a non-cancelable dialog, pre-fills it from the
 * server, and submits it. When the view is created it reads the parent id, group info and member
 * list from the arguments, then posts a vehicle-details request. The reply either fills the car
 * and policy numbers or sends the user to the pay-as-you-go screen. Submitting builds the request
 * from the form and the chosen service, then adds a location and address on a background thread
 * before posting. A returned case number opens a success dialog. The spinners, the map-picker
 * result and both server calls all share the fragment's fields.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.callback.Session;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.daltano.app.views.LabelledSpinner;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRSARequest extends DialogFragment {
    /**
     * Read from the "num" argument in onCreate and used only to choose the dialog style and theme.
     */
    int mNum;
    /**
     * Set in onCreateView and cleared in onDestroy; server callbacks test it for null before
     * touching any UI.
     */
    AppCompatActivity mActivity;
    AsyncTask<String, String, String> asyncTask = null;

    /**
     * Fallback parent id, used when no VEHICLE member has a positive parent id; also passed to the
     * success dialog and the pay-as-you-go screen.
     */
    Long parId;

    View returnView;


    TextView et_car_no, et_policy_no, et_comment;
    GroupInfo groupInfo;
    /**
     * Location picked on the map. Null means submission falls back to LocationTracker2.lastLog.
     */
    LocationLogParent locationLogParent;
    ArrayList<GroupMember> groupMembers = null;
    /**
     * Built by checkAndHandleVehicleJson and later sent as an extra to the pay-as-you-go screen.
     */
    RsaPolicyModel rsaModel;


    /**
     * Stays "TOWING" until a service spinner selection replaces it with that item's text.
     */
    String service = "TOWING";

    /**
     * Creates a new instance with the given arguments.
     */
    public static AddRSARequest newInstance(Bundle bundle) {
        // The bundle is expected to carry "num", "parentId", "groupInfo" and "memberList".
        AddRSARequest f = new AddRSARequest();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when "num" is absent. Then (0 - 1) % 6 is -1 in Java, because the
        // remainder keeps the dividend's sign, so both switches fall through to the defaults:
        // STYLE_NO_TITLE with theme 0.
        mNum = getArguments().getInt("num");

        // Pick a style based on the num.
        int style = DialogFragment.STYLE_NO_FRAME, theme = 0;
        // Example: num 5 gives 4, which selects STYLE_NORMAL here and Theme_Holo below. num 4
        // gives 3, which selects STYLE_NO_INPUT with theme 0.
        switch ((mNum - 1) % 6) {
            case 2:
            case 7:
                break;
            case 3:
                style = DialogFragment.STYLE_NO_INPUT;
                break;
            case 4:
            case 5:
            case 8:
                style = DialogFragment.STYLE_NORMAL;
                break;
            default:
                style = DialogFragment.STYLE_NO_TITLE;
                break;
        }
        switch ((mNum - 1) % 6) {
            case 4:
                theme = android.R.style.Theme_Holo;
                break;
            case 5:
                theme = android.R.style.Theme_Holo_Light_Dialog;
                break;
            case 6:
                theme = android.R.style.Theme_Holo_Light;
                break;
            case 7:
                theme = android.R.style.Theme_Holo_Light_Panel;
                break;
            case 8:
                theme = android.R.style.Theme_Holo_Light;
                break;
        }
        // A theme of 0 lets DialogFragment choose a theme suited to the style.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be a LifecycleActivity, or this cast throws ClassCastException.
        AppCompatActivity activity = (LifecycleActivity) getActivity();
        mActivity = activity;
        // Back and outside taps cannot close the form. Only the close icon, a successful submit or
        // the pay-as-you-go flows dismiss it.
        setCancelable(false);
        returnView = inflater.inflate(R.layout.model_assistance, container, false);
        View btn_done = returnView.findViewById(R.id.btn_proceed);
        et_car_no = returnView.findViewById(R.id.et_car_no);
        et_policy_no = returnView.findViewById(R.id.et_policy_no);
        et_comment = returnView.findViewById(R.id.et_comment);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataToServer();

            }
        });
        returnView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // These fields must be set before getData below and before any click, because both request
        // builders read them.
        if (getArguments() != null) {
            parId = getArguments().getLong("parentId");
            groupInfo = (GroupInfo) getArguments().get("groupInfo");
            // A missing member list makes getData and sendDataToServer return before sending
            // anything.
            groupMembers = (ArrayList<GroupMember>) getArguments().getSerializable("memberList");
        }




        // The spinner listeners are attached before the vehicle-details request starts.
        initSpinners();
        getData();
        return returnView;
    }

    private void initSpinners() {
        LabelledSpinner vehicleTypeSpinner = returnView.findViewById(R.id.spinner_service);
        vehicleTypeSpinner.setOnSelectionListener(new LabelledSpinner.SelectionListener() {
            @Override
            public void onSelected(View view) {
                // Selections whose view is not a TextView leave the current service unchanged.
                if (view instanceof TextView) {
                    String model_val = ((TextView) view).getText().toString();
                    service = model_val;
                }
            }
        });


        LabelledSpinner locationSpinner = returnView.findViewById(R.id.spinner_location);
        locationSpinner.setOnSelectionListener(new LabelledSpinner.SelectionListener() {
            @Override
            public void onSelected(View view) {
                if (view instanceof TextView) {
                    String selectedLocation = ((TextView) view).getText().toString();

                    // Only the "choose location" entry opens the map picker. Any other entry
                    // clears the picked location so submission uses the tracker's last fix.
                    if (!TextUtils.isEmpty(selectedLocation) && selectedLocation.equals(mActivity.getString(R.string.choose_location))) {
                        goToLocationChooseMapsActivity();
                    } else
                        locationLogParent = null;
                }
            }
        });
    }

    private void goToLocationChooseMapsActivity() {
        Intent intent = new Intent(mActivity, LocationChooseMapsActivity.class);

        // If the tracker has a last fix, the picker opens at that position.
        if (LocationTracker2.lastLog != null) {

            intent.putExtra("latitude", LocationTracker2.lastLog.getLatitude());
            intent.putExtra("longitude", LocationTracker2.lastLog.getLongitude());
        }
        // The picked address comes back through onActivityResult, which checks only the result
        // code.
        startActivityForResult(intent, 676);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (Activity.RESULT_OK == resultCode) {
            // The Address parcelable arrives under "Message". A cancelled pick leaves any earlier
            // locationLogParent in place.
            Address address = (Address) data.getExtras().getParcelable("Message");

            if (address != null) {
                // Only the first address line is kept as the address string.
                String addrString = address.getAddressLine(0);
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();

                locationLogParent = new LocationLogParent();
                locationLogParent.setLatitude(latitude);
                locationLogParent.setLongitude(longitude);
                locationLogParent.setAddressString(addrString);

            }
        }
    }


    /**
     * Asks the server for vehicle and RSA policy details. The reply is handled by
     * checkAndHandleVehicleJson.
     */
    private void getData() {
        JSONObject json = new JSONObject();
        try {
            long tParId = 0;
            if (groupMembers == null) {
                return;
            }
            // The first VEHICLE member wins. Example: members [PERSON parentId 7, VEHICLE parentId
            // 42] send 42. If no member is a VEHICLE, or its parentId is 0, parId is sent instead.
            for (GroupMember member : groupMembers) {
                if (member.getMemberType().equalsIgnoreCase(AppConstants.MemberType.VEHICLE.toString())) {
                    tParId = member.getParentId();
                    break;
                }
            }


            if (tParId > 0) {
                json.put("parentId", tParId);
            } else
                json.put("parentId", parId);


            json.put("type", "OTHER");
            // A JSONException here is only printed, so the request still goes out with whatever
            // keys were put before it.
            json.put("rsaId",groupInfo.getRsaId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback may run after the fragment is destroyed, which is why mActivity is checked
        // for null.
        ApiClient.getInstance(mActivity).post("https://app.tracker.example/vehicle-details", json, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null && response != null) {
                    if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body);
                            // Status is compared case-insensitively. A non-SUCCESS reply only
                            // shows err.errorMessage as a toast when it is present and non-empty.
                            if (responseJson.has("status") && responseJson.getString("status").equalsIgnoreCase("SUCCESS")) {

                                checkAndHandleVehicleJson(responseJson);

                            } else {

                                if (responseJson.has("err")) {
                                    JSONObject erObj = responseJson.getJSONObject("err");
                                    String errorMessage = erObj.getString("errorMessage");
                                    String errorCode = erObj.getString("errorCode");
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_LONG);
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

    /**
     * Reads the form on the main thread, then hands the JSON to a background task that adds
     * location data and posts it synchronously.
     */
    private void sendDataToServer() {

        JSONObject json = new JSONObject();
        try {

            long tParId = 0;
            if (groupMembers == null) {
                return;
            }
            // Uses the same parent-id choice as getData: the first VEHICLE member's positive
            // parentId, otherwise parId.
            for (GroupMember member : groupMembers) {
                if (member.getMemberType().equalsIgnoreCase(AppConstants.MemberType.VEHICLE.toString())) {
                    tParId = member.getParentId();
                    break;
                }
            }


            if (tParId > 0) {
                json.put("parentId", tParId);
            } else
                json.put("parentId", parId);


            // Unlike the details request, this one carries the group id, the selected service and
            // the free-text comment.
            json.put("groupId", groupInfo.getGroupId());

            json.put("service", service);
            json.put("rsaId",groupInfo.getRsaId());
            json.put("comment", et_comment.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The task captures json from this method, so the location keys are added to the same
        // object on the worker thread.
        asyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {


                return requestServer();
            }

            private String requestServer() {

                try {

                    String address = null;

                    // The picked location comes first, using its stored address or looking one up
                    // from its coordinates. Next comes the tracker's last fix. With neither,
                    // address stays null, and JSONObject.put with a null value removes the key, so
                    // no address, latitude or longitude is sent.
                    if (locationLogParent != null) {
                        if (TextUtils.isEmpty(locationLogParent.getAddressString())) {
                            address = AppUtils.getAddress(mActivity, locationLogParent.getLatitude(), locationLogParent.getLongitude());

                        } else {
                            address = locationLogParent.getAddressString();
                        }

                        json.put("latitude", locationLogParent.getLatitude());
                        json.put("longitude", locationLogParent.getLongitude());
                    } else if (LocationTracker2.lastLog != null) {


                        address = AppUtils.getAddress(mActivity, LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude());

                        // The lookup runs on every submit, but its result is cached on the shared
                        // lastLog only when that fix has no address yet.
                        if (TextUtils.isEmpty(LocationTracker2.lastLog.getAddressString())) {
                            LocationTracker2.lastLog.setAddressString(address);
                        }


                        json.put("latitude", LocationTracker2.lastLog.getLatitude());
                        json.put("longitude", LocationTracker2.lastLog.getLongitude());

                    }
                    json.put("address", address);


                    String httpResponse = null;
                    try {
                        // Blocking call; this is safe to make here only because doInBackground
                        // runs off the main thread.
                        httpResponse = ApiClient.postSync(mActivity, "https://app.tracker.example/rsa/service", json);

                        if (!TextUtils.isEmpty(httpResponse)) {
                            Logger.debug("AddRSARequest", "https://app.tracker.example/rsa/service", " request: ", json, " response: ", httpResponse);
                        } else {
                            // An empty response and an IOException both end as null, and
                            // onPostExecute reports null with a toast.
                            return null;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // After an IOException, httpResponse is still null, so the task also reports
                    // failure.
                    return httpResponse;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);

                // A null or empty response shows the generic server-error toast while the form
                // stays open.
                if (!TextUtils.isEmpty(response)) {

                    if (mActivity != null) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // A SUCCESS status always closes the form. The success dialog is shown
                            // only when payLoad contains a caseNo.
                            if (responseObj.has("status") && responseObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (responseObj.has("payLoad")) {
                                    JSONObject payLaodObj = responseObj.getJSONObject("payLoad");
                                    if (payLaodObj.has("caseNo")) {
                                        String caseNo = payLaodObj.getString("caseNo");
                                        dismiss();
                                        showDialog(caseNo);
                                    }
                                }
                                dismiss();
                            } else if (responseObj.has("err")) {
                                // On a non-SUCCESS status the form stays open with the server's
                                // message.
                                AppUtils.showToastWithDuration(mActivity, responseObj.getJSONObject("err").optString("errorMessage"), Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mActivity != null) {
                    AppUtils.showToastWithDuration(mActivity, mActivity.getString(R.string.server_wrong_message), Toast.LENGTH_LONG);
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it
        // behind them serially.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Removes any earlier "successDialog" in the same transaction, then adds it to the back stack
     * so Back pops the new dialog.
     */
    void showDialog(String caseNo) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag("successDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle bundle = new Bundle();
        bundle.putLong("parentId", parId);
        bundle.putString("caseNo", caseNo);
        DialogFragment newFragment = RSARequestSuccessFrag.newInstance(bundle);
        newFragment.show(ft, "successDialog");
    }

    /**
     * Fills rsaModel from the details reply. If a "payLoad" object exists, payloadObj is
     * reassigned to it, so "rsaDetails" is read inside payLoad; otherwise it is read from the top
     * level.
     */
    private void checkAndHandleVehicleJson(JSONObject payloadObj) throws JSONException {
        rsaModel = new RsaPolicyModel();

        if (payloadObj.has("payLoad")) {
            payloadObj = payloadObj.getJSONObject("payLoad");
            if (payloadObj.has("obdDetails")) {
                JSONObject vehicleDetailsObj = payloadObj.getJSONObject("obdDetails");

                if (!vehicleDetailsObj.isNull("vehicleNo")) {
                    rsaModel.setVehicleNo(vehicleDetailsObj.getString("vehicleNo"));
                }
                if (!vehicleDetailsObj.isNull("carMakeModel")) {
                    String mkModel = vehicleDetailsObj.getString("carMakeModel");
                    // Example: "Maruti Swift Dzire" gives make "Maruti" and model "Swift Dzire". A
                    // two-word value such as "Honda City" has length 2, so neither make nor model
                    // is set.
                    String[] split = mkModel.split(" ");
                    if (split.length > 2) {
                        rsaModel.setMake(split[0]);

                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 1; i < split.length; i++) {
                            stringBuilder.append(split[i]);
                            stringBuilder.append(" ");
                        }
                        rsaModel.setModel(stringBuilder.toString().trim());
                    }

                }
                if (!vehicleDetailsObj.isNull("manufactureYear")) {
                    rsaModel.setVehicleYear(vehicleDetailsObj.getString("manufactureYear"));
                }

            }
        }

        // Dates are compared with currentTimeMillis, so they are treated as epoch milliseconds. A
        // future activation date or a past expiry date offers pay-as-you-go; otherwise the policy
        // and car numbers are filled in.
        if (!payloadObj.isNull("rsaDetails")) {
            JSONObject subObj = payloadObj.getJSONObject("rsaDetails");
            rsaModel.parseJson(subObj);

            long currentTime = System.currentTimeMillis();

            if (rsaModel.getActivationDate() > currentTime) {
                //offer dialog
                callDialogForGoingToPayAsYouGo("RSA Subscription", "Your RSA subscription is not yet activated. You need to pay for the service. Do you wish to continue?");
            } else if (rsaModel.getExpiryDate() < currentTime) {
                //offer dialog
                callDialogForGoingToPayAsYouGo("RSA Subscription", "Your RSA subscription is expired. You need to pay for the service. Do you wish to continue?");
            } else {
                //fill up the details.
                et_policy_no.setText(rsaModel.getPolicyNo());
                // The car number shown comes from rsaModel, which parseJson may have overwritten
                // after obdDetails set it.
                et_car_no.setText(rsaModel.getVehicleNo());
            }

        } else {
            //goto auto pay service frag.
            dismiss();
            // With no RSA details, the form closes and the pay-as-you-go screen opens straight
            // away, with no confirmation.
            AppUtils.fillProfile(rsaModel);
            goToAutoServicePayAsYouGoFrag();
        }
    }

    /**
     * The title and message travel in the Session's token and user slots. Confirming navigates and
     * then closes this form; declining only closes it.
     */
    private void callDialogForGoingToPayAsYouGo(final String title, final String message) {
        Session session = new Session() {
            @Override
            public void open() {
                goToAutoServicePayAsYouGoFrag();
                dismiss();
            }

            @Override
            public String getToken() {
                return title;
            }

            @Override
            public String getUser() {
                return message;
            }

            @Override
            public void close() {
                dismiss();
            }
        };
        AppUtils.showConfirmDialog(mActivity, session);
    }

    /**
     * Opens CommonActivity, naming the fragment to host by its simple class name. It is started
     * from the host activity with request code 100, so the result goes to the activity, not to
     * this fragment.
     */
    private void goToAutoServicePayAsYouGoFrag() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", AutoServicePayAsYouGoFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", getResources().getString(R.string.rsa_request_pay_as_you_go));
        intent.putExtra("rsaModel", rsaModel);
        mActivity.startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes pending server callbacks and the AsyncTask skip their UI
        // work.
        mActivity = null;

    }
}
