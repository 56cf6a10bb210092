/*
 * Lets the user pick a vehicle from a server-loaded list and an address from
 * LocationChooseMapsActivity, then saves the pair as a location-masking entry. onCreateView builds
 * the view once, starts the vehicle request and wires the spinner, whose selection fills
 * vehicleId, vehicleName and serialId. The edit button opens the chooser with request code 692.
 * onActivityResult copies the returned Address into locationLog and fills the detail rows. The
 * save menu item posts locationLog together with the selected vehicle fields and, on success,
 * finishes the host activity with RESULT_OK.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationMaskingFrag extends CustomFragment {
    Button btn_edit_location;
    TextView tv_postal_area, tv_pincode, tv_city, tv_state, tv_country, tv_country_code, tv_latitude, tv_longitude;
    TextInputLayout til_address;
    CardView cv_additional_data;
    LinearLayout ll_postal_area, ll_pincode, ll_city, ll_state, ll_country, ll_country_code;
    AppCompatSpinner spinner;
    BaseAdapter SpinnerAdapter;
    /**
     * Filled by the vehicle list response; the adapter and the selection listener both read it by
     * position.
     */
    ArrayList<VehicleMember> groupMembers = new ArrayList<>();
    /**
     * Holds the chosen address and coordinates; saving is refused until it reports a location.
     */
    LocationLogParent locationLog=new LocationLogParent();
    /**
     * These three keep their defaults of 0, empty and 0 until a spinner selection event sets them,
     * and they are sent with the save request as they stand.
     */
    long vehicleId=0;
    String vehicleName="";
    long serialId=0;
    /**
     * Caches the inflated view, so a repeated onCreateView returns the same view without wiring it
     * again or sending another vehicle request.
     */
    View returnView;
    AppCompatActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_location_masking_frag, container, false);
            mActivity=(AppCompatActivity)getActivity();
            btn_edit_location = returnView.findViewById(R.id.btn_edit_location);
            // The request code 692 must match the check in onActivityResult, which ignores results
            // carrying any other code.
            btn_edit_location.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, LocationChooseMapsActivity.class);
                // request code for the location chooser
                mActivity.startActivityForResult(intent, 692);
            });

            tv_postal_area = returnView.findViewById(R.id.tv_postal_area);
            tv_pincode = returnView.findViewById(R.id.tv_pincode);
            tv_city = returnView.findViewById(R.id.tv_city);
            tv_state = returnView.findViewById(R.id.tv_state);
            tv_country = returnView.findViewById(R.id.tv_country);
            tv_country_code = returnView.findViewById(R.id.tv_country_code);
            tv_latitude = returnView.findViewById(R.id.tv_latitude);
            tv_longitude = returnView.findViewById(R.id.tv_longitude);

            til_address = returnView.findViewById(R.id.til_address);
            // The address field stays non-interactive until a location has been chosen;
            // onActivityResult turns these flags back on.
            til_address.getEditText().setClickable(false);
            til_address.getEditText().setFocusable(false);
            til_address.getEditText().setFocusableInTouchMode(false);

            cv_additional_data = returnView.findViewById(R.id.cv_additional_data);
            // The details card stays hidden until an address comes back from the chooser.
            cv_additional_data.setVisibility(View.GONE);

            ll_postal_area = returnView.findViewById(R.id.ll_postal_area);
            ll_pincode = returnView.findViewById(R.id.ll_pincode);
            ll_city = returnView.findViewById(R.id.ll_city);
            ll_state = returnView.findViewById(R.id.ll_state);
            ll_country = returnView.findViewById(R.id.ll_country);
            ll_country_code = returnView.findViewById(R.id.ll_country_code);
            // Runs before initSpinner, so a response can arrive while the adapter is still null;
            // notifyDataSetChanged skips that case, and the adapter later reads groupMembers
            // directly. It also needs mActivity, which is set above.
            getDataForSpinner();
            initSpinner(returnView);
            setHasOptionsMenu(true);
        }
        return returnView;
    }

    private void initSpinner(View view) {
        spinner = view.findViewById(R.id.spinner_driverwise);
        // getItem and getItemId return fixed values; rows and selection index groupMembers by
        // position instead.
        SpinnerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return groupMembers.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated only when there is no recycled view to reuse, and its text
                    // is reset on every call.
                    convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tv_textview = convertView.findViewById(R.id.tv_item);
                tv_textview.setGravity(Gravity.CENTER);
                tv_textview.setText(groupMembers.get(position).getName());
                return convertView;
            }
        };
        spinner.setAdapter(SpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The member's parent id is what gets sent as the vehicle id.
                vehicleId=groupMembers.get(position).getParentId();
                vehicleName= groupMembers.get(position).getName();
                serialId=groupMembers.get(position).getSerialId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void getDataForSpinner() {
        // The dialog is dismissed at the end of the callback, after whichever response branch ran.
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            // If building the body fails, the exception is printed and the request is still sent
            // with whatever the object holds.
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("https://api.service.example/vehicle/view/all", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // A null activity skips all handling, including dismissing the dialog.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        String responseStr = response.body;
                        if (responseStr != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // Only a "status" of SUCCESS, in any letter case, reads "payLoad";
                                // otherwise an "err" object's errorMessage is shown as a long
                                // toast.
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (jsonObject.has("payLoad")) {
                                        JSONArray res = jsonObject.getJSONArray("payLoad");
                                        for (int i = 0; i < res.length(); i++) {
                                            JSONObject groupJson = res.getJSONObject(i);
                                            VehicleMember item = new VehicleMember();
                                            // Each array entry becomes one VehicleMember, appended
                                            // after any members already in the list.
                                            item.init(item, groupJson);
                                            groupMembers.add(item);
                                            // The spinner is refreshed after each member is added,
                                            // not once after the loop.
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else if (jsonObject.has("err")) {
                                    String msg = jsonObject.getJSONObject("err").getString("errorMessage");
                                    AppUtils3.showToast(mActivity, msg, Toast.LENGTH_LONG);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    private void notifyDataSetChanged() {
        if (SpinnerAdapter != null) {
            SpinnerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already added by the host or other fragments, so only the
        // save menu remains.
        menu.clear();
        inflater.inflate(R.menu.save_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            // Both branches return true, so the save item is consumed here; other items fall
            // through to super.
            if (!locationLog.hasLocation()) {
                Toast.makeText(mActivity, "No address selected masking.", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                sendDataToServer();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendDataToServer() {
        if (mActivity != null) {
            ProgressDialog mProgress = new ProgressDialog(mActivity);
            mProgress.setMessage(getResources().getString(R.string.loading_message));
            // The dialog is shown before the connectivity check, so that early return has to
            // dismiss it.
            mProgress.show();
            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                mProgress.dismiss();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // The body combines the stored parent id as adminId, the spinner's vehicle fields,
                // and the address and coordinates from locationLog.
                jsonObject.put("adminId", ChildPreferences.getInstance(mActivity).getParentId());
                jsonObject.put("vehicleId", vehicleId);//add vehicle Id
                jsonObject.put("vehicleNo", vehicleName);
                jsonObject.put("serialId", serialId);
                jsonObject.put("address", locationLog.getAddressString());
                jsonObject.put("latitude", locationLog.getLatitude());
                jsonObject.put("longitude", locationLog.getLongitude());
                Logger.log("DG_Location_Masking", jsonObject.toString());
                ApiClient.getInstance(mActivity).post("https://api.service.example/vehicle/location-masking/save", jsonObject, response -> {
                    if (mActivity == null) {
                        return;
                    }
                    // The dialog is dismissed for every response that reaches here, whatever the
                    // outcome.
                    mProgress.dismiss();
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS && response.body != null) {
                        try {
                            JSONObject body = new JSONObject(response.body);
                            // optString yields an empty string when "status" is missing, so a body
                            // with no status falls through to the "err" check.
                            if (body.optString("status").equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(mActivity, R.string.location_masking_saved, Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the activity that started this screen that the
                                // entry was saved, and finish closes it.
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            } else if (body.has("err")) {
                                AppUtils3.showToast(mActivity, body.getJSONObject("err").optString("errorMessage"), Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same fallback as the vehicle request: FAILURE shows response.message; a
                        // null response or any other status shows the generic string.
                        Toast.makeText(mActivity, response != null && response.statusCode == ApiClient.ApiResponse.FAILURE ? response.message
                                : getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure to build the body dismisses the dialog and sends nothing.
                mProgress.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the chooser's Address is read from the "Message" extra.
        if (Activity.RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            Address address = bundle.getParcelable("Message");
            if (address != null) {
                // The first address line becomes the stored and displayed address string.
                String strAdd = address.getAddressLine(0);
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();
                // Coordinates and address are stored only for request code 692; other codes leave
                // the screen unchanged.
                if (requestCode == 692) {
                    locationLog.setLatitude(latitude);
                    locationLog.setLongitude(longitude);
                    locationLog.setAddressString(strAdd);
                    til_address.getEditText().setText(strAdd);
                    // Choosing an address makes the field interactive again, undoing the flags set
                    // in onCreateView.
                    til_address.getEditText().setClickable(true);
                    til_address.getEditText().setFocusable(true);
                    til_address.getEditText().setFocusableInTouchMode(true);
                    cv_additional_data.setVisibility(View.VISIBLE);
                    // Each address part's row is hidden when that part is null, and shown
                    // otherwise.
                    if (address.getSubLocality() == null) {
                        // For example, an address with a locality but no postal code shows the
                        // city row with that locality and hides the pincode row.
                        ll_postal_area.setVisibility(View.GONE);
                    } else {
                        ll_postal_area.setVisibility(View.VISIBLE);
                        tv_postal_area.setText(address.getSubLocality());
                    }

                    if (address.getPostalCode() == null) {
                        ll_pincode.setVisibility(View.GONE);
                    } else {
                        ll_pincode.setVisibility(View.VISIBLE);
                        tv_pincode.setText(address.getPostalCode());
                    }

                    if (address.getLocality() == null) {
                        ll_city.setVisibility(View.GONE);
                    } else {
                        ll_city.setVisibility(View.VISIBLE);
                        tv_city.setText(address.getLocality());
                    }

                    if (address.getAdminArea() == null) {
                        ll_state.setVisibility(View.GONE);
                    } else {
                        ll_state.setVisibility(View.VISIBLE);
                        tv_state.setText(address.getAdminArea());
                    }

                    if (address.getCountryName() == null) {
                        ll_country.setVisibility(View.GONE);
                    } else {
                        ll_country.setVisibility(View.VISIBLE);
                        tv_country.setText(address.getCountryName());
                    }

                    if (address.getCountryCode() == null) {
                        ll_country_code.setVisibility(View.GONE);
                    } else {
                        ll_country_code.setVisibility(View.VISIBLE);
                        tv_country_code.setText(address.getCountryCode());
                    }

                    // Latitude and longitude are always shown, since they are numbers rather than
                    // values that can be null.
                    tv_latitude.setText(String.valueOf(address.getLatitude()));
                    tv_longitude.setText(String.valueOf(address.getLongitude()));
                }
            }
        }
    }
}
