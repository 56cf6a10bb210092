/*
 * Shows alert report rows for one vehicle, one alert type and one date range. onCreateView
 * inflates the layout once, takes the vehicle list from the arguments (fetching it when that list
 * is empty), and fills the vehicle spinner. Picking a vehicle builds the alert-type spinner for
 * that vehicle's parentId. Picking an alert type wires the date selector, whose save callback
 * calls getData, which posts the query and refills carIgnitionRecords for RecordAdapter. The
 * spinner and SpinnerAdapter fields are reassigned by each spinner setup, and mActivity is set to
 * null in onDestroy so that late network callbacks return early.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.NotificationSettingModel;
import com.daltano.app.senior.model.VehicleModel;
import com.daltano.app.views.TimeLineView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverSpeedReportFrag extends CustomFragment {

    /**
     * Cached root view; once it is set, onCreateView returns it without rebuilding anything.
     */
    View returnView;
    AppCompatActivity mActivity;
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    /**
     * Shared by every RecordAdapter that initRecyclerView creates and refilled in place by
     * checkJsonAndFillAdapter; it stays null until the first selection.
     */
    ArrayList<LocationLogParent> carIgnitionRecords;
    ArrayList<NotificationSettingModel> notificationModels = new ArrayList<>();
    RecordAdapter recordAdapter;
    /**
     * Points at whichever spinner adapter was set up last, vehicle or alert type, because
     * initAlertTypeSpinner overwrites it.
     */
    BaseAdapter SpinnerAdapter;
    AppCompatSpinner spinner;
    /**
     * Set to the label passed to the date selector's save callback.
     */
    String currDate;

    /**
     * Passed to the date selector as its minimum date.
     */
    long createdTime;
    /**
     * Holds the most recent progress dialog so that onDestroy can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs the setup only on the first call, so later calls keep the earlier spinner
        // selections and rows.
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.view_overspeed_report, container, false);
            mActivity = (AppCompatActivity) getActivity();

            if (getArguments() != null) {
                // This is an unchecked cast, and the result is null when the arguments have no
                // "vehicleList" entry.
                vehicleList = (ArrayList<VehicleModel>) getArguments().get("vehicleList");
            }
            // The vehicles are fetched only when the list exists but is empty. The response
            // appends to this same list and then notifies the spinner adapter.
            if (vehicleList != null) {
                if (vehicleList.isEmpty()) {
                    getVehicleList();
                }
            }
            initVehicleSpinner(returnView);
            // One alert-type entry is built per enum constant. The label swaps underscores for " -
            // ", so a constant A_B shows as "A - B". The ordinal becomes settingType and is sent
            // to the server as alertType, so reordering the enum changes which code each label
            // sends.
            AppConstants.AlertType[] arrAlertType = AppConstants.AlertType.values();
            for (AppConstants.AlertType alertType : arrAlertType) {
                NotificationSettingModel notificationSettingModel = new NotificationSettingModel();
                notificationSettingModel.settingName = alertType.toString().replace("_", " - ");
                notificationSettingModel.settingType = alertType.ordinal();
                notificationModels.add(notificationSettingModel);
            }
        }
        return returnView;
    }

    /**
     * The adapter reads vehicleList live, so it reflects later appends once it is notified.
     * getItem and getItemId return placeholders, so selection is always resolved by position.
     */
    private void initVehicleSpinner(View view) {
        spinner = view.findViewById(R.id.spinner_overspeed_report);
        SpinnerAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return vehicleList.size();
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
            public View getView(int position, View vi, ViewGroup parent) {
                View v = vi;
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tvItem = v.findViewById(R.id.tv_item);
                tvItem.setGravity(Gravity.CENTER);
                tvItem.setTypeface(tvItem.getTypeface(), Typeface.BOLD);
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // BaseAdapter's drop-down view falls back to getView, so the same centered bold
                // 18sp style applies both to the closed spinner and to its list.
                tvItem.setText(vehicleList.get(position).getVehicleNo());
                return v;
            }
        };
        spinner.setAdapter(SpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // A vehicle selection installs a fresh RecordAdapter over the same record list, so
                // the old rows stay until the next fetch clears them. It then rebuilds the alert
                // spinner for this vehicle's parentId.
                initRecyclerView(view);
                initAlertTypeSpinner(view, vehicleList.get(position).getParentId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The listener captures parentId, so each alert selection queries the vehicle whose selection
     * built this spinner.
     */
    private void initAlertTypeSpinner(View view, long parentId) {
        spinner = view.findViewById(R.id.spinner_alert);
        SpinnerAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return notificationModels.size();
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
            public View getView(int position, View vi, ViewGroup parent) {
                View v = vi;
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tvItem = v.findViewById(R.id.tv_item);
                tvItem.setGravity(Gravity.CENTER);
                tvItem.setTypeface(tvItem.getTypeface(), Typeface.BOLD);
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvItem.setText(notificationModels.get(position).settingName);
                return v;
            }
        };
        spinner.setAdapter(SpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                initRecyclerView(view);
                // No preselected date is passed. The alert type sent is the enum ordinal stored in
                // settingType.
                initDateSelectionFrag(null,parentId,notificationModels.get(position).settingType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts the parentId held in ChildPreferences and appends each payLoad entry to vehicleList
     * without clearing it first.
     */
    public void getVehicleList() {
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://app.tracking-service.example/vehicle/view/all", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(final ApiClient.ApiResponse response) {
                // mActivity becomes null in onDestroy, so responses that arrive after the fragment
                // is destroyed are dropped.
                if (mActivity == null) {
                    return;
                }
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null)
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            // The body status is compared case-insensitively. When the status is
                            // not SUCCESS and there is no "err" object, nothing is shown. Parse
                            // errors are only logged.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (jsonObject.has("payLoad")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        VehicleModel vehicleModel = VehicleModel.fromJson(jsonArray.getJSONObject(i));
                                        vehicleList.add(vehicleModel);
                                    }
                                    SpinnerAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.has("err")) {
                                JSONObject error = jsonObject.getJSONObject("err");
                                String errorMessage = error.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The Recorder hands the date selector its initial date (null here) and ignores write. Its
     * save callback records the label and fetches data for the captured parentId and alertType.
     * This method runs again on every alert selection, each time with new captured values.
     */
    private void initDateSelectionFrag(final Long selectedDate, final long parentId, final long alertType) {
        com.daltano.app.senior.callback.Recorder dateChangeRecorder = new com.daltano.app.senior.callback.Recorder() {
            @Override
            public Long read() {
                return selectedDate;
            }

            @Override
            public void write(String key) {

            }

            @Override
            public void save(String value, long startTime, long endTime) {
                currDate = value;
                getData(startTime, endTime,parentId, alertType);
            }
        };

        // The date selector must already be a child fragment with id frag_dateselection in this
        // layout, or the following calls fail.
        DateSelectionFragment dateSelectionFragment = (DateSelectionFragment) getChildFragmentManager().findFragmentById(R.id.frag_dateselection);
        dateSelectionFragment.setMinDate(createdTime);
        dateSelectionFragment.setErrorMessage("Car was not being tracked");
        dateSelectionFragment.setDateChangeCallback(dateChangeRecorder);
    }

    /**
     * The record list is created only once, so every adapter built here shares it. The layout
     * manager and adapter are replaced on each call.
     */
    private void initRecyclerView(View view) {
        if (null == carIgnitionRecords) {
            carIgnitionRecords = new ArrayList<>();
        }
        RecyclerView recyclerView = view.findViewById(R.id.rcv_car_ignition);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recordAdapter = new RecordAdapter();
        recyclerView.setAdapter(recordAdapter);
    }

    /**
     * The dialog is shown before the connectivity check and is dismissed on every exit path: when
     * offline, on success, on failure and on an unknown response. The only exception is the early
     * return after onDestroy, which already dismissed mProgressDialog.
     */
    public void getData(long startTime, long endTime,long parentId,long alertType) {
        final ProgressDialog progressDialog=new ProgressDialog(mActivity);
        mProgressDialog = progressDialog;
        progressDialog.show();
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {

            // The request carries the vehicle's parentId, the time window from the date selector
            // and the alert type ordinal.
            jsonObject.put("parentId", parentId);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("alertType", alertType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(mActivity).post("https://app.tracking-service.example/alert/report/view", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(final ApiClient.ApiResponse response) {
                if (mActivity == null)
                    return;

                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    progressDialog.dismiss();
                    // A success with a null body dismisses the dialog and leaves the list
                    // unchanged.
                    if (response.body != null) {
                        checkJsonAndFillAdapter(response.body);
                        notifyDataSetChanged();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                   if(progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    if(progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The list is cleared first, so a missing payLoad, a non-array payLoad or a parse failure
     * leaves an empty list and the no-record view. An exception stops the loop, but rows added
     * before it stay.
     */
    private void checkJsonAndFillAdapter(String payload) {
        carIgnitionRecords.clear();
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("payLoad")) {
                if (jsonObject.get("payLoad") instanceof JSONArray) {
                    JSONArray payLoadArray = jsonObject.getJSONArray("payLoad");
                    for (int i = 0; i < payLoadArray.length(); i++) {
                        JSONObject payLoadJsonObject = payLoadArray.getJSONObject(i);
                        LocationLogParent mLocationLogParent = new LocationLogParent();

                        if (payLoadJsonObject.has("latitude")) {
                            // optDouble yields NaN for non-numeric values. The binder treats NaN
                            // like a zero coordinate.
                            double lat = payLoadJsonObject.optDouble("latitude");
                            // Coordinates are rounded to four decimal places before they are
                            // stored.
                            mLocationLogParent.setLatitude(AppUtils.roundTo4Places(lat));
                        }
                        if (payLoadJsonObject.has("longitude")) {
                            double longi = payLoadJsonObject.optDouble("longitude");
                            mLocationLogParent.setLongitude(AppUtils.roundTo4Places(longi));
                        }
                        if (payLoadJsonObject.has("message")) {
                            mLocationLogParent.setDisplayData(payLoadJsonObject.getString("message"));
                        }
                        if (payLoadJsonObject.has("time")) {
                            // Stored as the row's start time; the binder formats it as epoch
                            // milliseconds and treats values of 0 or less as no time.
                            long startTime = payLoadJsonObject.optLong("time");
                            mLocationLogParent.setStartTime(startTime);
                        }
                        if (payLoadJsonObject.has("eventValue")) {
                            // eventValue is stored in the battery-level field. The binder uses it
                            // only to pick the marker colour, and optInt yields 0 for non-numeric
                            // values.
                            int batteryLevel = payLoadJsonObject.optInt("eventValue");
                            mLocationLogParent.setBatteryLevel(batteryLevel);
                        }
                        carIgnitionRecords.add(mLocationLogParent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-record check runs only after a record adapter exists, which is after the first
     * vehicle selection.
     */
    private void notifyDataSetChanged() {
        if (SpinnerAdapter!=null) {
            SpinnerAdapter.notifyDataSetChanged();
        }
        if (recordAdapter!=null){
            recordAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Shows the placeholder for an empty list and hides it otherwise, including when the list is
     * still null.
     */
    private void checkAndHandleNoRecordException() {
        if (carIgnitionRecords != null && carIgnitionRecords.isEmpty()) {
            AppUtils.showNoRecordFound((ViewGroup) returnView);
        } else {
            AppUtils.hideNoRecordFound((ViewGroup) returnView);
        }
    }

    /**
     * Adapter class for the list of records.
     */
    final class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Caches the row's views once per inflated item so that binding does not repeat the
         * lookups.
         */
        final class RecordViewHolder extends RecyclerView.ViewHolder {
            public TextView message;
            public TextView time;
            public TextView mapIcon;
            View mapLayout;
            TimeLineView timeline;


            public RecordViewHolder(View view) {
                super(view);
                message = view.findViewById(R.id.tvMessage);
                time = view.findViewById(R.id.tv_time);
                mapIcon = view.findViewById(R.id.tv_icon_map);
                timeline = view.findViewById(R.id.time_marker);
                mapLayout = view.findViewById(R.id.ll_map);
            }
        }

        /**
         * A 12-hour clock with an English AM/PM marker in the device time zone, so 13:05 shows as
         * "01:05 PM". One instance is shared by all binds.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        private RecordAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_overspeed_report, parent, false);
            return new RecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final LocationLogParent record = carIgnitionRecords.get(position);
            final RecordViewHolder viewHolder = (RecordViewHolder) holder;

            // Recycled rows are explicitly cleared when a record has no time or no message, so
            // text from an earlier row never carries over.
            if (0 < record.getStartTime()) {
                Date date = new Date(record.getStartTime());
                String recordTime = timeFormat.format(date);
                viewHolder.time.setText(recordTime);

            } else {
                viewHolder.time.setText(null);
            }

            if (!TextUtils.isEmpty(record.getDisplayData())) {
                viewHolder.message.setText(record.getDisplayData());
            } else {
                viewHolder.message.setText(null);
            }

            // Only an eventValue of exactly 0 gets the red marker. Any other value, including a
            // negative one, gets dark green.
            if (record.getBatteryLevel() == 0) {
                viewHolder.timeline.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_red));
            } else {
                viewHolder.timeline.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_dark_green));
            }

            // The location-off icon appears only when both coordinates are zero or not a number.
            // For example, 12.9 and -0.1 or -33.8 and -70.6 still get a map link.
            if ((!(Math.abs(record.getLatitude()) > 0)) && (!(Math.abs(record.getLongitude()) > 0))) {
                viewHolder.mapIcon.setText(mActivity.getResources().getString(R.string.icon_location_off));
                viewHolder.mapLayout.setOnClickListener(null);
            } else {
                viewHolder.mapIcon.setText(mActivity.getResources().getString(R.string.icon_location));
                viewHolder.mapLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's displayed time text becomes the map label; it is empty when
                        // the record had no time.
                        AppUtils3.showLocationOnMap(mActivity, record.getLatitude(), record.getLongitude(), viewHolder.time.getText().toString());
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is refilled.
            return position;
        }

        @Override
        public int getItemCount() {
            return carIgnitionRecords.size();
        }
    }

    /**
     * Dismisses the latest dialog and clears mActivity, which makes pending network callbacks
     * return without touching the UI.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mActivity = null;
    }
}
