/*
 * Shows a pull-to-refresh list of vehicles, each with its geocoded address, last update time,
 * ignition state and a status color. Boolean arguments choose the data source: if any of isIdle,
 * isRunning, isStatic or isNetwork is true, the filtered endpoint is called with a matching filter
 * word; otherwise every vehicle for the stored parent id is loaded. Both loaders clear and refill
 * the shared groupMembers list, which the adapter holds by reference, and call
 * notifyDataSetChanged after each change. Tapping a row either opens the location history screen,
 * when isFromReport is set, or returns the vehicle's group id to the calling activity and finishes
 * it.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsFrag extends CustomFragment {

	View returnView;
	RecyclerView recyclerView;
	VehicleAdapter adapter;
	AppCompatActivity mActivity;
	/**
	 * This one list object is handed to VehicleAdapter and mutated by both loaders. It must be
	 * cleared and refilled in place, never replaced, or the adapter would keep showing the old
	 * list.
	 */
	ArrayList<VehicleMember> groupMembers = new ArrayList<VehicleMember>();
	/**
	 * These flags are read from the fragment arguments. If any of the four status flags is true,
	 * refresh and first load go to the filtered endpoint instead of the full list.
	 */
	boolean isIdle=false,isStatic=false,isRunning=false,isNetwork=false;
	SwipeRefreshLayout srl_vehicle_details;
	Geocoder geocoder;
	boolean isFromReport=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so a second onCreateView returns it as is and does not
		// fetch the data again.
		if(null==returnView) {
			returnView = inflater.inflate(R.layout.vehicle_details_frag, container,false);
			mActivity = (AppCompatActivity) getActivity();
			Locale locale = mActivity.getResources().getConfiguration().locale;
			if(getArguments() != null){
				isIdle = getArguments().getBoolean("isIdle", false);
				isNetwork = getArguments().getBoolean("isNetwork", false);
				isRunning = getArguments().getBoolean("isRunning", false);
				isStatic = getArguments().getBoolean("isStatic", false);
				isFromReport =  getArguments().getBoolean("isFromReport", false);
			}
			// If the configuration reports no locale, the Geocoder falls back to the default
			// locale.
			if (locale == null) {
				locale = Locale.getDefault();
			}
			geocoder = new Geocoder(mActivity, locale);


			srl_vehicle_details = returnView.findViewById(R.id.srl_vehicle_details);

			srl_vehicle_details.setColorSchemeColors(getResources().getColor(R.color.pink_500),getResources().getColor(R.color.indigo_500),
					getResources().getColor(R.color.lime_500));
			srl_vehicle_details.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Each refresh repeats the same source choice as the first load, so pulling
					// down reloads the same filtered or full list.
					if(isIdle)
						getDataFromServerFilter();
					else if(isRunning)
						getDataFromServerFilter();
					else if(isStatic)
						getDataFromServerFilter();
					else if(isNetwork)
						getDataFromServerFilter();
					else
					getData();
				}
			});
			// The load starts before the adapter exists. That works because notifyDataSetChanged
			// skips a null adapter, and the callback fills groupMembers, which the adapter
			// receives just below.
			if(isIdle){
				getDataFromServerFilter();
			}
			else if(isRunning){
				getDataFromServerFilter();
			}

			else if(isStatic){
				getDataFromServerFilter();
			}
			else if(isNetwork){
				getDataFromServerFilter();
			}else{
				getData();
			}


			recyclerView = returnView.findViewById(R.id.rv_vehicle_details);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(linearLayoutManager);
			adapter = new VehicleAdapter(groupMembers);
			recyclerView.setAdapter(adapter);
		}
		return returnView;
	}

	public void getData() {
		// The list is emptied before the request, so old rows disappear while loading. This dialog
		// cannot be dismissed by the user, unlike the one used by the filtered loader.
		groupMembers.clear();
		notifyDataSetChanged();
		final ProgressDialog progressDialog = new ProgressDialog(mActivity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading_message));
		progressDialog.show();
		ApiClient apiClient = ApiClient.getInstance(mActivity);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiClient.post("https://app.example/vehicle/location/all", jsonObject, new ApiClient.ResponseCallback2() {
			@Override
			public void onResponse(ApiClient.ApiResponse response) {
				if (null != mActivity) {
					// The swipe indicator is stopped for every outcome, success or not.
					srl_vehicle_details.setRefreshing(false);
					if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
						if (response.body != null) {
							try {
								JSONObject jsonObject = new JSONObject(response.body);
								if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase
										("SUCCESS")) {
									if (jsonObject.has("payLoad")) {
										JSONObject payloadObj = jsonObject.getJSONObject("payLoad");
										// The list is cleared again before refilling, so rows
										// added by an overlapping earlier request are dropped. A
										// null or missing "list" leaves the screen empty.
										groupMembers.clear();
										notifyDataSetChanged();
										if (!payloadObj.isNull("list")) {
											JSONArray groupMembersJson = payloadObj.getJSONArray("list");
											for (int i = 0; i < groupMembersJson.length(); i++) {
												VehicleMember vehicleMember = new VehicleMember();
												// init receives the new member and one JSON entry. A
												// malformed entry throws out of the loop, which
												// keeps the members added so far and only prints the
												// error.
												vehicleMember.init(vehicleMember, groupMembersJson.getJSONObject(i));
												groupMembers.add(vehicleMember);
												notifyDataSetChanged();
											}
										}
									}
								} else if (jsonObject.has("err")) {
									String errorMessage;
									JSONObject errJsonObject = jsonObject.getJSONObject("err");
									errorMessage = errJsonObject.getString("errorMessage");
									AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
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
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				}
			}
		});
	}
	public void getDataFromServerFilter() {
		groupMembers.clear();
		notifyDataSetChanged();
		final ProgressDialog progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage(getResources().getString(R.string.loading_message));
		progressDialog.show();
		ApiClient apiClient = ApiClient.getInstance(mActivity);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
			// The filter word comes from the first true flag in the order idle, network, running,
			// static. With no flag set, only parentId is sent.
			if(isIdle)
				jsonObject.put("filter", "idle");
			else if(isNetwork)
				jsonObject.put("filter", "unavailable");
			else if(isRunning)
				jsonObject.put("filter", "running");
			else if(isStatic)
				jsonObject.put("filter", "switchedOff");


		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiClient.post("https://app.example/vehicle/filter/data/mobile", jsonObject, new ApiClient.ResponseCallback2() {
			@Override
			public void onResponse(ApiClient.ApiResponse response) {
				if (null != mActivity) {
					srl_vehicle_details.setRefreshing(false);
					if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
						if (response.body != null) {
							try {
								JSONObject jsonObject = new JSONObject(response.body);
								if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase
										("SUCCESS")) {
									if (jsonObject.has("payLoad")) {
										JSONObject payloadObj = jsonObject.getJSONObject("payLoad");
										// Same rebuild as in getData: clear, then add one
										// VehicleMember per entry of payLoad.list, notifying after
										// each add.
										groupMembers.clear();
										notifyDataSetChanged();
										if (!payloadObj.isNull("list")) {
											JSONArray groupMembersJson = payloadObj.getJSONArray("list");
											for (int i = 0; i < groupMembersJson.length(); i++) {
												VehicleMember vehicleMember = new VehicleMember();
												vehicleMember.init(vehicleMember, groupMembersJson.getJSONObject(i));
												groupMembers.add(vehicleMember);
												notifyDataSetChanged();
											}
										}
									}
								} else if (jsonObject.has("err")) {
									String errorMessage;
									JSONObject errJsonObject = jsonObject.getJSONObject("err");
									errorMessage = errJsonObject.getString("errorMessage");
									AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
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
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Both loaders may run before onCreateView has created the adapter, so a null adapter is
	 * skipped here.
	 */
	private void notifyDataSetChanged(){
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter reads groupMembers live through members, so it shows whatever the loaders have
	 * put in so far.
	 */
	final class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<VehicleMember> members;
		private String address;
		public VehicleAdapter(ArrayList<VehicleMember>members){
			this.members=members;
		}

		final class VehicleViewHolder extends RecyclerView.ViewHolder{
			TextView vehicleName,address,lastUpdate,ignitionLabel,ignitionValue;
			View borderView;
			LinearLayout addressLayout;
			public VehicleViewHolder(View itemView) {
				super(itemView);
				this.vehicleName=itemView.findViewById(R.id.tv_vehicle_name);
				this.address=itemView.findViewById(R.id.tv_address);
				this.lastUpdate=itemView.findViewById(R.id.tv_last_update);
				this.ignitionLabel=itemView.findViewById(R.id.tv_ignition_lbl);
				this.ignitionValue=itemView.findViewById(R.id.tv_ignition_value);
				this.borderView = itemView.findViewById(R.id.bordercolor);
				this.addressLayout=itemView.findViewById(R.id.ll_address);

			}
		}
		@Override
		public int getItemCount() {
			return members.size();
		}
		@Override
		public VehicleAdapter.VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View  view=mActivity.getLayoutInflater().inflate(R.layout.item_view_vehicle_details,parent,false);
			return new VehicleAdapter.VehicleViewHolder(view);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			VehicleAdapter.VehicleViewHolder vehicleViewHolder=(VehicleAdapter.VehicleViewHolder)holder;
			final VehicleMember vehicle=members.get(position);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
			// The field is reset on each bind, so a geocoding IOException leaves null instead of
			// the address of a row bound earlier. The address is resolved again every time a row
			// is bound.
			address = null;
			try {
				address = getAddressFromLocation(geocoder, vehicle.getLocationLog().getLatitude(), vehicle.getLocationLog().getLongitude());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With SECOND_IN_MILLIS and WEEK_IN_MILLIS, times up to a week old are shown relative
			// to now, and older ones as a date with FORMAT_SHOW_DATE.
			String lastUpdate = DateUtils.getRelativeDateTimeString ( mActivity,
					vehicle.getLocationLog().getStartTime(),DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils
							.FORMAT_SHOW_DATE).toString();
			String ignitionSince = DateUtils.getRelativeDateTimeString ( mActivity,
					vehicle.getIgnitionTime(),DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils
							.FORMAT_SHOW_DATE).toString();
			vehicleViewHolder.vehicleName.setText(vehicle.checkAndGetName());
			// "0" is the marker from getAddressFromLocation for coordinates it does not geocode.
			// That hides the whole address row, and the constant-first equals also handles a null
			// address.
			if("0".equals(address)) {
				vehicleViewHolder.addressLayout.setVisibility(View.GONE);
			} else{
				vehicleViewHolder.addressLayout.setVisibility(View.VISIBLE);
				vehicleViewHolder.address.setText(address);
			}
			vehicleViewHolder.lastUpdate.setText(lastUpdate);
			vehicleViewHolder.ignitionValue.setText(getResources().getString(R.string.since)+" "+ignitionSince);

			// A status of 0 means a red border with the switch-off label. Any other value,
			// positive or negative, gives green with the switch-on label.
			if(vehicle.getVehicleStatus()==0) {
				vehicleViewHolder.borderView.setBackgroundColor(VehicleDetailsFrag.this.getResources().getColor(R.color.red_400));
				vehicleViewHolder.ignitionLabel.setText(VehicleDetailsFrag.this.getResources().getString(R.string.switch_off));
			}else{
				vehicleViewHolder.borderView.setBackgroundColor(VehicleDetailsFrag.this.getResources().getColor(R.color.green_400));
				vehicleViewHolder.ignitionLabel.setText(getResources().getString(R.string.switch_on));
			}
			vehicleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In report mode the tap opens history for this vehicle. Otherwise the caller
					// receives selectedGrpId with RESULT_OK and this screen closes.
					if(isFromReport){
						goToLocationHistoryFragment(vehicle);
					}else{
						Intent intent = new Intent();
						intent.putExtra("selectedGrpId", vehicle.getGroupId());
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				}
			});
		}
	}
	/**
	 * Opens CommonActivity with frag_name set to the history fragment's simple name, the stored
	 * parent id and the chosen vehicle, and waits for a result under request code 100. The vehicle
	 * goes through putExtra, so VehicleMember must be a type an intent extra accepts.
	 */
	public void goToLocationHistoryFragment(final VehicleMember memberSelected) {
		if(null!=groupMembers){
			Intent intent = new Intent(mActivity, CommonActivity.class);
			intent.putExtra("frag_name", LocationHistoryMemberFragment.class.getSimpleName());
			intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
			intent.putExtra("vehicleMember", memberSelected);
			intent.putExtra("isFromReport", true);
			intent.putExtra("title", "Location History");
			startActivityForResult(intent, 100);
		}
	}
	// Returns "0" when both coordinates are below -180, otherwise the geocoded address lines joined by ", "
	private String getAddressFromLocation(Geocoder geocoder, double latitude, double longitude) throws IOException {
		// Only the first Geocoder match is used. Its address lines, from 0 through
		// getMaxAddressLineIndex, are each followed by ", ", and the last two characters are then
		// cut off; for example the lines "A" and "B" give "A, B, " and then "A, B". With no match
		// the result is an empty string, not "0".
		if (latitude >= -180.0) {
			final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			StringBuilder sb = new StringBuilder();
			Address address = null;
			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
			}
			if (address != null) {
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i)).append(", ");
				}
			}
			if (sb.length() >= 2) {
				sb.delete(sb.length() - 2, sb.length());
			}
			return sb.toString();
		} else if (longitude >= -180.0) {
			final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			StringBuilder sb = new StringBuilder();
			Address address = null;
			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
			}
			if (address != null) {
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i)).append(", ");
				}
			}
			if (sb.length() >= 2) {
				sb.delete(sb.length() - 2, sb.length());
			}
			return sb.toString();
		}else {
			return "0";
		}
	}

}
