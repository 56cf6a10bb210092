/*
 * Shows the service cards and loads the license price list from the server when its view is
 * created. getData posts the parent id, and checkAndInflateTheSpinner turns each payLoad entry
 * into a PriceInfo tagged with a car or bike tier in the shared licenseModels list. The
 * subscription cards do nothing until that list has entries; then they open the protect screen
 * with the matching premium and standard prices. The pay-per-use cards and the history link open
 * their own screens. A child screen that returns RESULT_OK also finishes the host activity.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.PriceInfo;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Locate365AutoFragment extends CustomFragment {


   AppCompatActivity mActivity;
    ArrayList<PriceInfo> licenseModels = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated anew on each call, and the license list is requested each time.
        final View returnView = inflater
                .inflate(R.layout.locate_auto_services, container, false);

        mActivity = (AppCompatActivity) getActivity();

        returnView.findViewById(R.id.cv_rsa_car_subscription).setOnClickListener(this);
        returnView.findViewById(R.id.cv_rsa_car_pfu).setOnClickListener(this);


        returnView.findViewById(R.id.cv_rsa_bike_subscription).setOnClickListener(this);
        returnView.findViewById(R.id.cv_rsa_bike_pfu).setOnClickListener(this);
        // A null type leaves licenseType out of the request, since JSONObject.put removes a key
        // that is given null.
        getData(null);

        returnView.findViewById(R.id.tv_history).setOnClickListener(this);


        return returnView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cv_rsa_car_subscription){
            // Taps on a subscription card do nothing until the license list has loaded at least
            // one entry.
            if(licenseModels.isEmpty())
                return;
            goToLocate365ProtectFeatureFragForCar(mActivity);
        }else if(v.getId()== R.id.cv_rsa_car_pfu){
            // The car and bike pay-per-use cards open the same screen with the same data.
            goToAutoServicePayAsYouGoFrag(mActivity);
        }else if(v.getId() == R.id.cv_rsa_bike_subscription){
            if(licenseModels.isEmpty())
                return;
            goToLocate365ProtectFeatureFragForBike(mActivity);
        }else if(v.getId()== R.id.cv_rsa_bike_pfu){
            goToAutoServicePayAsYouGoFrag(mActivity);
        }else if(v.getId() == R.id.tv_history){
            goToRSAHistory(mActivity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes are not checked: 100 and 679 alike close this activity when the child
        // returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }


    public void getData(final String parSymbol) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        // The dialog can't be cancelled and is dismissed only in the callback, so the user waits
        // for the reply.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject params = new JSONObject();
        try {
            params.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            params.put("licenseType", parSymbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.post("https://api.service.example/rsa/licenses", params, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse( ApiClient.ApiResponse response) {
                // mActivity is nulled in onDestroy, so a reply that arrives after the fragment is
                // gone is ignored.
                if(mActivity==null)return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                           checkAndInflateTheSpinner(response.body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * The returned long is 0 on every path and the caller ignores it; the real work is appending
     * to licenseModels.
     */
    private long checkAndInflateTheSpinner(String responseBody) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);
        // A missing or non-SUCCESS status goes to the error branch, which toasts the err message
        // if present; a SUCCESS body whose payLoad is not an array adds nothing.
        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
            if (jsonObject.has("payLoad") && jsonObject.get("payLoad") instanceof JSONArray) {
                JSONArray payLoad = jsonObject.getJSONArray("payLoad");
                for(int i = 0; i< payLoad.length() ; i++){
                    JSONObject licObj = payLoad.getJSONObject(i);

                    PriceInfo priceInfo = new PriceInfo();
                    // Each field is copied only if present, so missing keys leave the PriceInfo
                    // defaults; the id is stored as the approval level, and the INR and USD prices
                    // as amounts.
                    if (licObj.has("id")) {
                        priceInfo.setApprovalLevel(licObj.optInt("id"));
                    }
                    if (licObj.has("priceInINR")) {
                        priceInfo.setInrAmount(licObj.optInt("priceInINR"));
                    }
                    if (licObj.has("priceInUSD")) {
                        priceInfo.setOtherAmount(licObj.optInt("priceInUSD"));
                    }
                    if (licObj.has("licenseName")) {
                        String licName = licObj.getString("licenseName");
                        priceInfo.setCurrencyCode(licName);
                        // The tier comes from the license name: a "2" anywhere picks bike,
                        // otherwise car, and "Premium" picks the premium tier. So "2W Premium"
                        // becomes BIKE_PREMIUM and "Car Basic" becomes CAR_STANDARD, while the
                        // name itself is kept as the currency code.
                        if(licName.contains("2")){
                            if(licName.contains("Premium"))
                                priceInfo.setSymbol(AppConstants.VehicleTier.BIKE_PREMIUM.toString());
                            else
                                priceInfo.setSymbol(AppConstants.VehicleTier.BIKE_STANDARD.toString());
                        }else {
                            if(licName.contains("Premium"))
                                priceInfo.setSymbol(AppConstants.VehicleTier.CAR_PREMIUM.toString());
                            else
                                priceInfo.setSymbol(AppConstants.VehicleTier.CAR_STANDARD.toString());
                        }

                    }

                    // Entries are appended without clearing the list; ones with no licenseName
                    // have no symbol, so the navigation loops skip them.
                    licenseModels.add(priceInfo);
                }
            }
            return 0;
        } else {
            if (jsonObject.has("err")) {
                String errMsg = jsonObject.getJSONObject("err").getString("errorMessage");
                AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
            }
        }
        return 0;
    }


    // opens the protect feature screen with the car licenses
    private void goToLocate365ProtectFeatureFragForCar(AppCompatActivity mActivity) {

        // Both vehicle types open AutoCareServiceCarFragment; only the premium and standard extras
        // differ.
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name",AutoCareServiceCarFragment.class.getSimpleName());
        // putExtra overwrites, so if several entries share a tier the last one in the list is
        // sent, and a tier with no entry sends no extra.
        for (PriceInfo priceModel:licenseModels ){
            if(!TextUtils.isEmpty(priceModel.getSymbol())){
                if(priceModel.getSymbol().equalsIgnoreCase(AppConstants.VehicleTier.CAR_PREMIUM.toString())){
                    intent.putExtra("premium", priceModel);
                }else if(priceModel.getSymbol().equalsIgnoreCase(AppConstants.VehicleTier.CAR_STANDARD.toString())){
                    intent.putExtra("standard", priceModel);
                }
            }
        }


        intent.putExtra("title", getResources().getString(R.string.locate_protect));
        startActivityForResult(intent, 100);

    }

    // opens the protect feature screen with the bike licenses
    private void goToLocate365ProtectFeatureFragForBike(AppCompatActivity mActivity) {

        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name",AutoCareServiceCarFragment.class.getSimpleName());

        for (PriceInfo priceModel:licenseModels ){
            if(!TextUtils.isEmpty(priceModel.getSymbol())){
                if(priceModel.getSymbol().equalsIgnoreCase(AppConstants.VehicleTier.BIKE_PREMIUM.toString())){
                    intent.putExtra("premium", priceModel);
                }else if(priceModel.getSymbol().equalsIgnoreCase(AppConstants.VehicleTier.BIKE_STANDARD.toString())){
                    intent.putExtra("standard", priceModel);
                }
            }
        }


        intent.putExtra("title", getResources().getString(R.string.locate_protect));
        startActivityForResult(intent, 100);

    }

    // send activity to AutoServicePayAsYouGoFrag
    private void goToAutoServicePayAsYouGoFrag(AppCompatActivity mActivity) {

        // The policy model is prefilled by AppUtils.fillProfile before it is passed along under
        // "rsaModel".
        Intent intent = new Intent(mActivity, CommonActivity.class);
        RsaPolicyModel rsaPolicyModel = new RsaPolicyModel();
        AppUtils.fillProfile(rsaPolicyModel);
        intent.putExtra("frag_name", AutoServicePayAsYouGoFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.rsa_request_pay_as_you_go));
        intent.putExtra("rsaModel",rsaPolicyModel);
        startActivityForResult(intent,679);

    }

    // send activity to RSAHistoryFrag
    private void goToRSAHistory(AppCompatActivity mActivity) {

        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", RSAHistoryFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.rsa_history));
        startActivityForResult(intent, 100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that the pending license callback returns early.
        mActivity = null;
    }
}
