/*
 * Collects a name and a map-picked address for a new point of interest and posts them to the
 * server. The address button opens the Places picker, whose result fills the address field and the
 * stored coordinates and makes the field editable. The submit button runs validation, then sends
 * the parent id, a location object and the name, finishing the host activity with RESULT_OK when
 * the reply reports success.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePOIFrag extends CustomFragment {


	TextInputLayout til_poi_name, til_address;
	EditText et_address;
	Button btn_location, btn_submit;
	AppCompatActivity mActivity;
	LocationLogParent locationLog = new LocationLogParent();
	/**
	 * Stay 0 until a place is picked, and validation treats 0 as not picked.
	 */
	double dlatitude, dlongitude;
	/**
	 * Inflated once and reused, so a recreated view keeps its typed text, picked coordinates and
	 * listeners.
	 */
	View returnView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		if (returnView == null) {
			returnView = inflater.inflate(R.layout.create_poi_frag, container, false);
			mActivity = (AppCompatActivity) getActivity();
			til_poi_name = returnView.findViewById(R.id.til_poi_name);
			til_address = returnView.findViewById(R.id.til_address);
			et_address = returnView.findViewById(R.id.et_address);
			// The address field takes no typing while empty, so the first address must come from
			// the picker; onActivityResult unlocks it.
			if (et_address.getText().toString().length() == 0) {
				et_address.setFocusable(false);
				et_address.setFocusableInTouchMode(false);
				et_address.setClickable(false);
			}
			btn_location = returnView.findViewById(R.id.btn_edit_address);
			// Both buttons route to onClick, which tells them apart by view id.
			btn_location.setOnClickListener(this);

			btn_submit = returnView.findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(this);
		}
		return returnView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_edit_address) {
			try {
				// Picker failures from missing or outdated Play services are only printed, so the
				// tap then has no visible effect.
				goToLocationChooseMapsActivityForPickup(dlatitude, dlongitude);
			} catch (GooglePlayServicesNotAvailableException e) {
			    e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
			    e.printStackTrace();
			}
		} else if (v.getId() == R.id.btn_submit) {
			sendDataToServer();
		}
	}

	/**
	 * Checks the name, then the address text, then the coordinates, stopping at the first failure,
	 * marking that field with an error and returning false. Either coordinate exactly 0 counts as
	 * not picked, so an address typed without a picker choice is rejected.
	 */
	private boolean validation() {
		if (til_poi_name.getEditText().getText().toString().length() == 0) {
			til_poi_name.requestFocus();
			til_poi_name.setError("This Field is Mandatory");
		} else if (til_address.getEditText().getText().toString().length() == 0) {
			til_address.requestFocus();
			til_address.setError("This Field is Mandatory");
		} else if (dlatitude == 0 || dlongitude == 0) {
			til_address.requestFocus();
			til_address.setError("Please use map for address.");
		} else {
			return true;
		}
		return false;
	}

	private void sendDataToServer() {
		if (validation()) {
			// Cannot be dismissed by touching outside; it closes only when the response arrives
			// while mActivity is set.
			final ProgressDialog pd = new ProgressDialog(mActivity);
			pd.setMessage(mActivity.getString(R.string.location_details));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
            ApiClient apiClient = ApiClient.getInstance(mActivity);
            String urlRequest = "https://service.example/polygon/points/save";
            JSONObject requestObject = new JSONObject();
			try {
				// request object for POI
				requestObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
				requestObject.put("location", getLocationObj());
				requestObject.put("name", til_poi_name.getEditText().getText().toString());
				requestObject.put("type", 0);

				// A successful status finishes the host with RESULT_OK, an err object shows its
				// errorMessage, and any parse error is printed and logged.
				apiClient.post(urlRequest, requestObject, new ApiClient.ResponseCallback2() {
					@Override
					public void onResponse(ApiClient.ApiResponse apiResponse) {

						if (mActivity != null) {
							if ((apiResponse != null)
									&& (apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS)) {
								try {
									JSONObject data = new JSONObject(apiResponse.body);
									if (data.has("status") && data.getString("status").equalsIgnoreCase("SUCCESS")) {
										Intent intent = new Intent();
										mActivity.setResult(Activity.RESULT_OK,intent);
										mActivity.finish();
									} else if(data.has("err")){
										JSONObject error = data.getJSONObject("err");
										String errorMessage = error.getString("errorMessage");
										AppUtils.showToastWithDuration(mActivity,errorMessage, Toast.LENGTH_LONG);
									}

								} catch (JSONException e) {
								    e.printStackTrace();
									AppUtils.logException(e);
								} catch (NumberFormatException e){
								    e.printStackTrace();
									AppUtils.logException(e);
								} catch (Exception e) {
								    e.printStackTrace();
									AppUtils.logException(e);
								}

							}
							if (pd != null)
								pd.dismiss();
						}
					}
				});
			} catch (JSONException e) {
			    e.printStackTrace();
			}

		}
	}

	/**
	 * Coordinates come from the picker and the address from the text field, which the user may
	 * have edited after picking.
	 */
	private JSONObject getLocationObj() throws JSONException {
		JSONObject locationObj = new JSONObject();
		locationObj.put("latitude", dlatitude);
		locationObj.put("longitude", dlongitude);
		locationObj.put("address", til_address.getEditText().getText().toString());
		return locationObj;
	}

	private void goToLocationChooseMapsActivityForPickup(double latitude, double longitude) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
		Intent intent = builder.build(mActivity);
		// 686 ties this launch to the check in onActivityResult.
		startActivityForResult(intent, 686);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancelled that carries data counts; the picked place overwrites
		// the address text and coordinates, and the field becomes editable.
		if (resultCode != Activity.RESULT_CANCELED && data != null && requestCode == 686) {
			Place place = PlacePicker.getPlace(data, mActivity);
			til_address.getEditText().setText(place.getAddress());
			dlatitude = place.getLatLng().latitude;
			dlongitude = place.getLatLng().longitude;
			et_address.setFocusable(true);
			et_address.setFocusableInTouchMode(true);
			et_address.setClickable(true);
		}
	}
}
