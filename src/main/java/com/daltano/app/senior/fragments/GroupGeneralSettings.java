/*
 * Shows and edits a group's license details and home and work addresses. onCreateView builds the
 * view once, reads parentId and the stored ParentUser, and init binds views and starts
 * getGroupLicenseDetails, whose reply goes through setValues into the views, into ParentUser and
 * into isLicExpired. That flag decides the rest: logout shows only while it is true, and back or
 * home then reopen the expiry dialog instead of finishing. A finished purchase or renewal returns
 * on request code 660 and refetches the details; address picks return on 680 or 681 and are posted
 * to the server.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupGeneralSettings extends CustomFragment implements View.OnClickListener{

    View returnView;
    AppCompatActivity mActivity;
    /**
     * Sent in every request; stays null if the fragment has no arguments.
     */
    Long parId;
    TextView tv_max_business_grp_number,tv_remaining_business_grp_number,tv_expiry_time,tv_home_address,
            tv_work_address;
    Button btn_go_to_notification_setting;

    ChildPreferences sessionManager;

    SwitchCompat batterySwitch;
    SwitchCompat switchIgnition;
    ParentUser parentUser;
    /**
     * Set only by setValues from expiryDate; false until a reply with an expiry date arrives.
     */
    boolean isLicExpired=false;

    String ignitionMessage;
    String licenseType;
    /**
     * Holds the most recently shown progress dialog from either server call so onDestroy can
     * dismiss it.
     */
    private ProgressDialog progressDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so init and the first license fetch run only on the first
        // call.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.group_general_setting_fragment, container, false);
            mActivity = (AppCompatActivity) getActivity();

            sessionManager = ChildPreferences.getInstance(mActivity);

            if (getArguments() != null) {

                parId = getArguments().getLong("parentId");
            }
            parentUser=AppUtils.getParentUser();
            init(returnView);
        }
        return returnView;
    }

    private void init(View v) {
        tv_max_business_grp_number=v.findViewById(R.id.tv_max_business_grp_number);
        tv_remaining_business_grp_number=v.findViewById(R.id.tv_remaining_business_grp_number);
        btn_go_to_notification_setting=v.findViewById(R.id.btn_go_to_notification_setting);
        tv_expiry_time=v.findViewById(R.id.tv_expiry_time);
        tv_home_address=v.findViewById(R.id.tv_home_address);
        tv_work_address=v.findViewById(R.id.tv_work_address);
        // Get the switch view
        batterySwitch = v.findViewById(R.id.switchBattery);

        // Make its default state as on if that is what it should be
        batterySwitch.setChecked( sessionManager.getBatteryEfficiency() );

        // Set the switch listener
        batterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Logger.debug("Switch-->","---->"+buttonView+"---->"+isChecked);

                // Each toggle is stored at once. The saved state is applied before this listener
                // is attached, so restoring it does not write it back.
                sessionManager.setBatteryEfficiency(isChecked);
            }
        });

        switchIgnition = v.findViewById(R.id.switchIgnition);
        switchIgnition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only switching on opens the dialog. Switching off does nothing here, including
                // the reset done by the dialog's Cancel button, so that reset does not reopen it.
                if(isChecked){
                    alertDialogbox();
                }
            }
        });

        btn_go_to_notification_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNotificationSetting();
            }
        });

        Button btnEditHome = v.findViewById(R.id.btn_edit_home_add);
        Button btnEditWork = v.findViewById(R.id.btn_edit_work_add);
        btnEditHome.setOnClickListener(this);
        btnEditWork.setOnClickListener(this);

        // Fetched after all views are bound because setValues writes straight into them; false
        // means no activity result is set.
        getGroupLicenseDetails(false);

        v.findViewById(R.id.btn_renew_business_members_license).setOnClickListener(this);

    }

    /**
     * Opens the purchase screen in renew mode on request code 660, the same code as a new
     * purchase, so onActivityResult refreshes the license in both cases.
     */
    private void callRenewBusinessGroupLicenseFragment() {

        Intent intent = new Intent(mActivity,
                CommonActivity.class);
        intent.putExtra("frag_name", BuyBusinessGroupLicenseFragment.class.getSimpleName());
        intent.putExtra("title",getResources().getString(R.string.business_group_licence));
        intent.putExtra("licType","RENEW");
        intent.putExtra("redirectUrl","https://app.service.example/group-license-renew-redirect/");
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());

        startActivityForResult(intent, 660);
    }

    /**
     * Request code 663 has no branch in onActivityResult, so nothing happens on return.
     */
    private void goToNotificationSetting() {

        Intent intent = new Intent(mActivity,
                CommonActivity.class);
        intent.putExtra("frag_name", NotificationSettingFrag.class.getSimpleName());
        intent.putExtra("title",getResources().getString(R.string.notification_setting));

        startActivityForResult(intent, 663);
    }

    /**
     * Posts for the parent's license info and hands a success body to setValues. value is true
     * only after a purchase or renewal returned OK; then, if the refreshed license is not expired,
     * the activity result is set to OK with isLicExpired false. A transport failure toasts the
     * server message or a generic one. A body with err toasts its errorMessage, and a body with
     * neither is ignored.
     */
    public void getGroupLicenseDetails(boolean value) {

        String getLicenseDetail = "https://app.service.example/get-parent-license-info" +
                "?parentId="+parId;
        ApiClient.getInstance(mActivity).post(getLicenseDetail, null, 2,
                new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse response) {


                        // mActivity is null after onDestroy, so a reply that arrives later is
                        // dropped.
                        if (mActivity == null) return;

                        if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS) {
                            if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }



                        if (response.body != null) {

                            try {

                                JSONObject res = new JSONObject(response.body);

                                if (res.has("status") && res.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (mActivity == null) {
                                        return;
                                    } else {
                                        // Runs before the check below, so isLicExpired reflects
                                        // this reply; if the payload has no expiryDate, the
                                        // previous value stays.
                                        setValues(res);

                                        if (!isLicExpired &&value) {
                                            Intent intent = new Intent();
                                            intent.putExtra("isLicExpired", isLicExpired);
                                            mActivity.setResult(Activity.RESULT_OK, intent);
                                        }
                                    }
                                }
                                else if (res.has("err") ) {

                                    JSONObject errObj = res.getJSONObject("err");
                                    String errMsg = errObj.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                });
    }

    /**
     * Copies each payLoad key that is present into its view or into ParentUser, skipping absent
     * keys, then saves ParentUser once. expiryDate is epoch milliseconds, shown as dd/MM/yyyy in
     * the device time zone. A date before now turns the text red, sets isLicExpired and shows the
     * expiry dialog; otherwise the text is gray and the flag is cleared. For example, an expiry
     * one day in the past is shown in red, and the dialog appears again on every refresh.
     */
    private void setValues(JSONObject res) throws JSONException {
        if(res.has("payLoad")){

            JSONObject payload=res.getJSONObject("payLoad");

            if(payload.has("expiryDate")){

                long dateVal = payload.optLong("expiryDate");

                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

                String sDate = df.format(new Date(dateVal));

                tv_expiry_time.setText(sDate);
                if(dateVal<System.currentTimeMillis()){

                    tv_expiry_time.setTextColor(mActivity.getResources().getColor(R.color.error_red));
                    isLicExpired=true;
                    inflateAlertForLicExpire(mActivity);

                }else{
                    tv_expiry_time.setTextColor(mActivity.getResources().getColor(R.color.gray_50));
                    isLicExpired=false;
                }

                // Rebuilds the menu so onPrepareOptionsMenu shows or hides logout for the new flag
                // value.
                mActivity.supportInvalidateOptionsMenu();
            }

            if(payload.has("remainingBusinessLimit")){

                int reminingLimit = payload.optInt("remainingBusinessLimit");
                // optInt yields 0 when the value is not numeric.
                tv_remaining_business_grp_number.setText(""+reminingLimit);

            }
            if(payload.has("licenseType")){

                licenseType = payload.getString("licenseType");

            }

            if(payload.has("maxBusinessLimit")){

                int reminingLimit = payload.optInt("maxBusinessLimit");
                tv_max_business_grp_number.setText(""+reminingLimit);

            }
            if(payload.has("work")){

                String work = payload.getString("work");
                // getString returns the text null for a JSON null, so that text is treated like an
                // empty value and the previous address stays.
                if(!TextUtils.isEmpty(work) && !work.equalsIgnoreCase("null")){
                    parentUser.setOfficeAddress(work);
                    tv_work_address.setText(work);

                }

            }
            if(payload.has("home")){

                String home = payload.getString("home");
                if(!TextUtils.isEmpty(home) && !home.equalsIgnoreCase("null")){
                    parentUser.setHomeAddress(home);
                    tv_home_address.setText(home);
                }

            }
            if(payload.has("homeLat")){

                // optDouble yields NaN for a non-numeric value, and that NaN is stored unchecked.
                double homeLat = payload.optDouble("homeLat");
                parentUser.setHomeLat(homeLat);


            }
            if(payload.has("homeLong")){

                double homeLong = payload.optDouble("homeLong");
                parentUser.setHomeLong(homeLong);


            }
            if(payload.has("workLat")){

                double workLat = payload.optDouble("workLat");
                parentUser.setWorkLat(workLat);


            }
            if(payload.has("workLong")){

                double workLong = payload.optDouble("workLong");
                parentUser.setWorkLong(workLong);

            }

            // Saved once after all keys, even when only some were present.
            parentUser.save();

        }

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the buy and the renew screen return on 660; only an OK result refreshes, and it
        // passes true.
        if(requestCode==660 && Activity.RESULT_OK==resultCode ){

            getGroupLicenseDetails(true);

        }else if(Activity.RESULT_OK==resultCode && (requestCode==680 || requestCode==681) && data != null){

            Bundle bundle=data.getExtras();
            // The picker returns an Address under the key Message; its first address line becomes
            // the shown text.
            Address address = bundle.getParcelable("Message");

            if(address != null) {

                String addr = address.getAddressLine(0);
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();

                if(requestCode==680){

                    // The label changes right away, whether or not the server accepts the update;
                    // ParentUser changes only on a success reply.
                    sendLocationSettingDataToServer(addr,"HOME",latitude,longitude);

                    tv_home_address.setText(addr);

                }else if(requestCode==681){
                    sendLocationSettingDataToServer(addr,"WORK",latitude,longitude);
                    tv_work_address.setText(addr);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
           // While the license is expired, home does not leave the screen; it reopens the expiry
           // dialog.
           if(isLicExpired){
                inflateAlertForLicExpire(mActivity);
            }else{
                mActivity.finish();
            }
            return true;
        } else if (itemId == R.id.item_logout) {

            AppUtils.showLogoutDialog(mActivity);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Not cancelable, so it closes only through Buy now, which lets handleBuyLicClick choose new
     * or renew, or through Later, which keeps the user on this screen.
     */
    private void inflateAlertForLicExpire(Context c_activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c_activity);
        builder.setTitle(c_activity.getResources().getString(R.string.lic_expired));
        builder.setMessage(c_activity.getResources().getString(R.string.lic_expired_message)).setCancelable(false).setPositiveButton(
                c_activity.getResources().getString(R.string.buy_now),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                        handleBuyLicClick();

                    }
                }).setNegativeButton(c_activity.getResources().getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or by other fragments, so only the
        // logout menu remains.
        menu.clear();
        inflater.inflate(R.menu.logout, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.item_logout);
            if (item != null) {
                // Logout is shown only while the license is expired, because back and home then
                // keep the user here.
                item.setVisible(isLicExpired);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onBackPressed() {


        // Same rule as the home button: back is always consumed, and with an expired license it
        // reopens the dialog instead of finishing.
        if(isLicExpired){
            inflateAlertForLicExpire(mActivity);
        }else{
            mActivity.finish();
        }
        return true;
    }

    /**
     * Posts a HOME or WORK address with its coordinates for parId and shows a progress dialog
     * until the reply arrives. On a success status it reloads ParentUser and stores the new
     * values; any addtype other than HOME is stored as the work address.
     */
    public void sendLocationSettingDataToServer(String address,String addtype,double lat,double lng) {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        this.progressDialog = progressDialog;

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        final String updateParentLocationApi ="https://app.service.example/group/update-address";

        JSONObject requestBody = new JSONObject();

        try{
            requestBody.put("parentId",this.parId);
            requestBody.put("addressKey", addtype);
            requestBody.put("addressString", address);
            requestBody.put("latitude", lat);
            requestBody.put("longitude", lng);

        }catch (JSONException e){

        }

        apiClient.post(updateParentLocationApi, requestBody, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {



                // After onDestroy mActivity is null, and onDestroy has already dismissed the
                // dialog held in the field.
                if (mActivity == null)
                    return;

                if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {

                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (response.body != null) {

                        try {

                            JSONObject res = new JSONObject(response.body);

                            if (res.has("status") && res.getString("status").equalsIgnoreCase("SUCCESS")) {

                                // Loaded fresh instead of using the field, then saved with the new
                                // values.
                                ParentUser parentUser =AppUtils.getParentUser();

                                if(addtype.equalsIgnoreCase("HOME")){
                                    parentUser.setHomeAddress(address);
                                    parentUser.setHomeLat(lat);
                                    parentUser.setHomeLong(lng);

                                }else {
                                    parentUser.setWorkLat(lat);
                                    parentUser.setWorkLong(lng);
                                    parentUser.setOfficeAddress(address);
                                }
                                parentUser.save();

                            }
                            else if (res.has("err") ) {

                                JSONObject errObj = res.getJSONObject("err");
                                String errMsg = errObj.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }

                // Reached on every path except the early return, so failures close the dialog too.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    @Override public void onClick(View view) {
        // Each picker opens at the saved coordinates for that address. It is started from the
        // activity, not the fragment, with 680 for home and 681 for work.
        if(view.getId()==R.id.btn_edit_home_add){


            Intent intent_home = new Intent(mActivity, LocationChooseMapsActivity.class);
            intent_home.putExtra("latitude",parentUser.getHomeLat());
            intent_home.putExtra("longitude", parentUser.getHomeLong());

            mActivity.startActivityForResult(intent_home, 680);
        }else if(view.getId()==R.id.btn_edit_work_add){

            Intent intent_home = new Intent(mActivity, LocationChooseMapsActivity.class);
            intent_home.putExtra("latitude",parentUser.getWorkLat());
            intent_home.putExtra("longitude",parentUser.getWorkLong());

            mActivity.startActivityForResult(intent_home, 681);

        }else if(view.getId()==R.id.btn_renew_business_members_license){

            handleBuyLicClick();

        }
    }

    /**
     * Chooses between a new purchase and a renewal. It is new when licenseType is empty or the
     * business trial type, or when the shown max group number is empty, contains N/A or is 0; any
     * other case renews. For example, a non-trial type with max 5 renews, while the same type with
     * max 0 buys new.
     */
    private void handleBuyLicClick() {

        String remaingLic_count = tv_max_business_grp_number.getText().toString();

        if(TextUtils.isEmpty(licenseType) || (licenseType.equalsIgnoreCase(AppConstants.AccountType.BUSINESS_TRIAL.toString()))
                ||(TextUtils.isEmpty(remaingLic_count) || remaingLic_count.contains("N/A") ||
                (remaingLic_count.equalsIgnoreCase("0")))){ //Means fresh buy
            callBuyBusinessGroupLicenseFragment();

        }else {
            //Means License Renew case
            callRenewBusinessGroupLicenseFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left showing over a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null value makes pending server callbacks drop their replies.
        mActivity = null;
    }

    /**
     * New-purchase mode of the same screen, also on request code 660, so a completed purchase
     * refreshes the license.
     */
    private void callBuyBusinessGroupLicenseFragment() {

        Intent intent = new Intent(mActivity,
                CommonActivity.class);
        intent.putExtra("frag_name", BuyBusinessGroupLicenseFragment.class.getSimpleName());
        intent.putExtra("title",getResources().getString(R.string.business_group_licence));
        intent.putExtra("licType","NEW");
        intent.putExtra("redirectUrl","https://app.service.example/" +
                "group-license-payment-redirect/");
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());

        startActivityForResult(intent, 660);
    }

    /**
     * Asks for a message when the ignition switch is turned on. Send posts the trimmed message if
     * it is not empty; empty text only shows a toast, and in both cases the switch stays on.
     * Cancel turns the switch off again.
     */
    private void alertDialogbox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.ignition_message));
        builder.setCancelable(false);

        final EditText messageInput = new EditText(mActivity);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        messageInput.setLayoutParams(lp);
        builder.setView(messageInput);

        builder.setPositiveButton("Send",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ignitionMessage=messageInput.getText().toString().trim();
                        // The text is already trimmed above, so any input made only of spaces
                        // counts as empty.
                        if(ignitionMessage.trim().length()==0){

                            Toast.makeText(mActivity,"Please enter message",Toast.LENGTH_SHORT).show();

                        }else {

                            sendIgnitionToServer(ignitionMessage);

                        }

                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                switchIgnition.setChecked(false);
            }
        });
        builder.show();
    }

    /**
     * Posts the message as the command field for parId. A success status toasts SUCCESS; errors
     * are handled as in the other requests. The progress dialog is dismissed at the end unless
     * mActivity is already null.
     */
    public void sendIgnitionToServer(String ignitionMessage) {


        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        this.progressDialog = progressDialog;

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        final String updateParentLocationApi =
                "https://203.0.113.10:9000/vehicle/command";

        JSONObject requestBody = new JSONObject();

        try{
            requestBody.put("parentId", parId);
            requestBody.put("command", ignitionMessage);

        }catch (JSONException e){

        }

        apiClient.post(updateParentLocationApi, requestBody, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {



                if (mActivity == null)
                    return;

                if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {

                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (response.body != null) {

                        try {

                            JSONObject res = new JSONObject(response.body);

                            if (res.has("status") && res.getString("status").equalsIgnoreCase("SUCCESS")) {

                                AppUtils3.showToast(mActivity, "SUCCESS", Toast.LENGTH_LONG);

                            }
                            else if (res.has("err") ) {

                                JSONObject errObj = res.getJSONObject("err");
                                String errMsg = errObj.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });

    }
}
