/*
 * Shows temperature data for a vehicle picked in a spinner, in one of two modes chosen by the
 * isEdit argument. In report mode, a timed reading list is grouped under device-name headers. In
 * edit mode, the vehicle's temperature devices are listed and each can be renamed. onCreateView
 * reads the arguments, fetches vehicles when the passed list is empty, and builds the spinner and
 * one of two recycler adapters. Spinner selections lead to server requests whose responses refill
 * the shared lists the adapters hold by reference. notifyDataSetChanged then refreshes the
 * adapters and toggles the no-record layout.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.DeviceNameModel;
import com.daltano.app.senior.model.TemperatureReportModel;
import com.daltano.app.senior.model.VehicleModel;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontEditText;
import com.github.mikephil.charting.charts.LineChart;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding both display modes; isEdit decides which adapter is built and which request a
 * spinner selection triggers.
 */
public class ViewTemperatureTabulerReportFeag extends CustomFragment {

    /**
     * Cached root view: onCreateView inflates and wires everything only while this is null, so
     * later calls return the same view with its adapters and listeners intact.
     */
    View returnView;
    AppCompatActivity mActivity;
    AppCompatSpinner spinner;
    /**
     * The spinner adapter reads this list live, so appending to it and notifying the spinner
     * adapter is enough to show new vehicles.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    BaseAdapter SpinnerAdapter;
    RecyclerView recyclerView;
    /**
     * Device entries for edit mode; checkAndFillTempDevice clears and refills this same instance,
     * which EditDeviceAdapter also holds.
     */
    ArrayList<TemperatureReportModel> tempDeviceModels = new ArrayList<>();
    /**
     * Untyped list that mixes TemperatureReportModel headers with DeviceNameModel readings in
     * display order; CardAdapter picks a row type from each element's class.
     */
    ArrayList temperatureModels = new ArrayList();
    CardAdapter adapter;
    EditDeviceAdapter editAdapter;
    /**
     * Mode flag read once from the arguments; it stays false when no arguments are given.
     */
    boolean isEdit;
    CardView cv_date_selection;
    /**
     * Range from the latest date save in report mode, stored alongside the date string in
     * currDate.
     */
    long startTime, endTime;
    String currDate;
    /**
     * Chart from the shared layout; it is hidden at creation so only the tabular list shows.
     */
    private LineChart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_temperature_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            chart = returnView.findViewById(R.id.chart);
            chart.setVisibility(View.GONE);
            // When arguments exist, vehicleList is replaced by the passed list; a missing key
            // makes it null, which skips the fetch below.
            if (getArguments() != null) {
                isEdit = getArguments().getBoolean("isEdit");
                vehicleList = (ArrayList) getArguments().get("vehicleList");
            }
            // Vehicles are fetched only when a list exists but is empty; the result arrives
            // asynchronously and is appended to this list.
            if (vehicleList != null && vehicleList.isEmpty()) {
                getVehicleList();
            }
            cv_date_selection = returnView.findViewById(R.id.cv_date_selection);
            // Edit mode hides the date picker card because the device-list request takes no time
            // range.
            if (isEdit) {
                cv_date_selection.setVisibility(View.GONE);
            }
            initSpinner(returnView);
            // Exactly one of adapter and editAdapter is created, and notifyDataSetChanged relies
            // on the other staying null.
            if (isEdit) {
                initRecyclerViewEditDevice(returnView);
            } else {
                initRecyclerView(returnView);
            }

        }

        return returnView;
    }

    /**
     * Binds CardAdapter to temperatureModels by reference, so a later clear-and-refill only needs
     * a notify to show.
     */
    public void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_temp_report);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new CardAdapter(temperatureModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds EditDeviceAdapter to tempDeviceModels by reference, in the same way initRecyclerView
     * binds the report list.
     */
    public void initRecyclerViewEditDevice(View view) {
        recyclerView = view.findViewById(R.id.rv_temp_report);
        recyclerView.setVisibility(View.VISIBLE);
        editAdapter = new EditDeviceAdapter(tempDeviceModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(editAdapter);
    }

    private void initSpinner(View view) {
        spinner = view.findViewById(R.id.spinner_door_status_report);
        // Adapter over vehicleList showing each vehicle number centred; getItem returns null and
        // getItemId returns 0, so the selection listener indexes vehicleList by position instead.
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
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled row is reused as is; a row is inflated only when none is passed in.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }

                TextView customTextView = convertView.findViewById(R.id.tv_item);
                customTextView.setGravity(Gravity.CENTER);
                customTextView.setText(vehicleList.get(position).getVehicleNo());
                return convertView;
            }


        };

        spinner.setAdapter(SpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Report mode sends no request here. It registers a Recorder on the child
                // DateSelectionFragment, and each date save sends the request. Every selection
                // replaces the callback, so later saves use the vehicle chosen last.
                if(!isEdit) {
                    // The child fragment is looked up in this fragment's own layout and cast, so
                    // the layout must host a DateSelectionFragment with this id.
                    DateSelectionFragment dateSelectionFragment = (DateSelectionFragment) getChildFragmentManager().findFragmentById(R.id.frag_dateselection);
                    dateSelectionFragment.setDateChangeCallback(new Recorder() {
                        @Override
                        public Long read() {
                            return null;
                        }

                        @Override
                        public void write(String s) {
                        }

                        @Override
                        public void save(String date, long sTime, long eTime) {
                            // The range is stored in fields first and then passed straight to the
                            // request with the vehicle number and parent id at the captured
                            // position.
                            currDate = date;
                            startTime = sTime;
                            endTime = eTime;
                            getTemperatureDataFromServer(mActivity, vehicleList.get(position).getVehicleNo(), vehicleList.get(position).getParentId(), sTime, eTime);
                        }
                    });
                }else{
                    // Edit mode requests the device list at once for the selected vehicle number,
                    // without dates.
                    getTemperatureDataFromServer(mActivity, vehicleList.get(position).getVehicleNo());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts the parent id from ChildPreferences and, on success, appends one VehicleModel per
     * payload entry without clearing, so a second call would add the vehicles again.
     */
    public void getVehicleList() {
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject message = new JSONObject();
        // A JSONException from put is only logged, and the request is still sent with whatever
        // keys were set.
        try {
            message.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://api.fleet.example/vehicle/view/all", message, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // With no activity the callback does nothing. The if has no braces, so it guards
                // the whole status chain below it.
                if (mActivity != null)
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject object = new JSONObject(response.body);
                                // Status is compared case-insensitively here; the report and
                                // device callbacks compare it exactly.
                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    if (object.has("payLoad")) {

                                        JSONArray jsonArray = object.getJSONArray("payLoad");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // A parse failure partway through the array jumps to
                                            // the catch: vehicles added so far stay in the list,
                                            // but the spinner is not notified.
                                            VehicleModel model = VehicleModel.fromJson(jsonArray.getJSONObject(i));
                                            vehicleList.add(model);
                                        }
                                        SpinnerAdapter.notifyDataSetChanged();
                                    }

                                } else if (object.has("err")) {
                                    // getString throws when errorMessage is absent; the catch
                                    // below logs it and nothing is shown.
                                    JSONObject errObj = object.getJSONObject("err");
                                    String error = errObj.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, error, Toast.LENGTH_LONG);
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
            }
        });
    }

    /**
     * Report request for one vehicle and time range; the result replaces temperatureModels and
     * refreshes the list and its empty state.
     */
    public void getTemperatureDataFromServer(final AppCompatActivity activity, final String vehicleNo, final long parentId, final long startTime, final long endTime) {

        // Without a network, a retry prompt is shown: start repeats this call with the same
        // arguments, stop finishes the host activity.
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getTemperatureDataFromServer(activity, vehicleNo, parentId, startTime, endTime);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
        } else {
            // Blocking progress dialog on mActivity; it is not cancelable, so it stays until the
            // callback dismisses it after any status.
            final ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(getResources().getString(R.string.loading_message));
            dialog.show();
            dialog.setCancelable(false);
            // Request body: vehicleNo, parentId, startTime and endTime, with the times passed
            // through as received from the date callback.
            JSONObject message = new JSONObject();
            try {

                message.put("vehicleNo", vehicleNo);
                message.put("parentId", parentId);
                message.put("startTime", startTime);
                message.put("endTime", endTime);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.getInstance(activity).post("https://api.fleet.example/temperature/report/view", message, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse response) {
                    // Only a SUCCESS transport status leads to parsing; the body is then checked
                    // for its own status field.
                    if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject object = new JSONObject(response.body);
                            if (object.has("status") && object.getString("status").equals("SUCCESS")) {
                                // The body is parsed again inside checkAndFillFuelData, which
                                // checks status itself before filling the list; the notify then
                                // updates the adapter and the no-record view.
                                checkAndFillFuelData(new JSONObject(response.body));
                                notifyDataSetChanged();
                            } else if (object.has("err")) {
                                JSONObject jsonObject = object.getJSONObject("err");
                                // An err object without errorMessage ends here with no message to
                                // the user.
                                if (jsonObject.has("errorMessage")) {
                                    String errorStr = jsonObject.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorStr, Toast.LENGTH_LONG);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        // FAILURE uses the activity parameter for its toast, while the other
                        // branches use mActivity.
                        Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                        if(mActivity == null){
                            getActivity().finish();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every branch, including a caught JSONException, so the dialog
                    // closes whatever the response was.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Device-list request for edit mode; same network check, dialog and status handling as the
     * report request, but the body holds only vehicleNo and results go to tempDeviceModels.
     */
    public void getTemperatureDataFromServer(final AppCompatActivity activity, final String vehicleNo) {

        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            // Retry repeats this two-argument call; stop finishes the host activity.
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getTemperatureDataFromServer(activity, vehicleNo);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
        } else {
            final ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(getResources().getString(R.string.loading_message));
            dialog.show();
            dialog.setCancelable(false);
            JSONObject message = new JSONObject();
            try {
                message.put("vehicleNo", vehicleNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Response handling follows the report request, differing only in the fill method
            // called.
            ApiClient.getInstance(activity).post("https://api.fleet.example/temperature/devices/view", message, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse response) {
                    if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject object = new JSONObject(response.body);
                            if (object.has("status") && object.getString("status").equals("SUCCESS")) {
                                // Replaces tempDeviceModels from the body, then refreshes adapters
                                // and the empty-state view.
                                checkAndFillTempDevice(new JSONObject(response.body));
                                notifyDataSetChanged();
                            } else if (object.has("err")) {
                                JSONObject jsonObject = object.getJSONObject("err");
                                if (jsonObject.has("errorMessage")) {
                                    String errorStr = jsonObject.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorStr, Toast.LENGTH_LONG);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                        if(mActivity == null){
                            getActivity().finish();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Flattens the payload into one display list: for each device with a dataList, a header model
     * comes first, followed by one reading model per entry. For example, payload [{name:"A",
     * dataList:[r1,r2]}, {name:"B", dataList:null}] gives [header A, r1, r2]; B gets no header.
     */
    private void checkAndFillFuelData(JSONObject resp) {
        // Cleared first, so each response replaces the previous report rather than adding to it.
        temperatureModels.clear();
        try {
            if (resp.has("status") && resp.getString("status").equals("SUCCESS")) {
                if (resp.has("payLoad")) {
                    JSONArray jsonArray = resp.getJSONArray("payLoad");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TemperatureReportModel object = new TemperatureReportModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // On Android, getString on a JSON null yields the text null; the
                        // case-insensitive check skips that value and a literal null string alike.
                        if (jsonObject.has("name") && !jsonObject.getString("name").equalsIgnoreCase("null"))
                            object.setDeviceName(jsonObject.getString("name"));
                        // The header is added only when readings exist, and before them, so
                        // CardAdapter shows it above its rows.
                        if (jsonObject.has("dataList") && !jsonObject.getString("dataList").equalsIgnoreCase("null")) {
                            temperatureModels.add(object);
                            JSONArray dataList = jsonObject.getJSONArray("dataList");
                            for (int j = 0; j < dataList.length(); j++) {
                                JSONObject itemJson = dataList.getJSONObject(j);
                                DeviceNameModel dataModel = new DeviceNameModel();
                                // Temperature is rounded by AppUtils.roundToTwoPlaces with 2 as
                                // its second argument; a missing field leaves the model's own
                                // default.
                                if (itemJson.has("temperature") && !itemJson.getString("temperature").equalsIgnoreCase("null"))
                                    dataModel.setTemperature(AppUtils.roundToTwoPlaces(itemJson.getDouble("temperature"), 2));
                                if (itemJson.has("startTime") && !itemJson.getString("startTime").equalsIgnoreCase("null"))
                                    dataModel.setStartTime(itemJson.getLong("startTime"));
                                if (itemJson.has("endTime") && !itemJson.getString("endTime").equalsIgnoreCase("null"))
                                    dataModel.setEndTime(itemJson.getLong("endTime"));
                                // A reading is added even when all three fields are missing or
                                // null.
                                temperatureModels.add(dataModel);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A failure partway through leaves the list holding only what was parsed before it,
            // since it was already cleared.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds tempDeviceModels with one entry per payload item, setting name and id only when
     * present and not null; an item is added even when both are missing.
     */
    private void checkAndFillTempDevice(JSONObject resp) {
        tempDeviceModels.clear();
        try {
            if (resp.has("status") && resp.getString("status").equals("SUCCESS")) {
                if (resp.has("payLoad")) {
                    JSONArray jsonArray = resp.getJSONArray("payLoad");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TemperatureReportModel object = new TemperatureReportModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("name") && !jsonObject.getString("name").equalsIgnoreCase("null"))
                            object.setDeviceName(jsonObject.getString("name"));
                        if (jsonObject.has("id") && !jsonObject.getString("id").equalsIgnoreCase("null"))
                            object.setId(jsonObject.getLong("id"));
                        tempDeviceModels.add(object);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a new name for one device id. On SUCCESS it restarts the activity through
     * AppUtils.restartActivity instead of updating the list. Error messages are shown as toasts.
     */
    public void sendDataToServer(final long id, final String name) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        // Only touches outside are blocked; since setCancelable is not called, the back key can
        // still close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject message = new JSONObject();
        try {
            message.put("id", id);
            message.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://api.fleet.example/temperature/devices/edit", message, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // All handling, including dismissing the dialog, runs only while mActivity is set.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject object = new JSONObject(response.body);
                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    AppUtils.restartActivity(mActivity);

                                } else if (object.has("err")) {
                                    JSONObject errObj = object.getJSONObject("err");
                                    if (errObj.has("errorMessage")) {
                                        String error = errObj.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, error, Toast.LENGTH_SHORT);
                                    }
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Report adapter over the mixed list; getItemViewType maps each element's class to a row type.
     */
    class CardAdapter extends RecyclerView.Adapter {
        private ArrayList items;

        public CardAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Both row types inflate the same layout; they differ only in which parts the holder
            // binds and which it hides.
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_door_status_report,
                        parent, false);
                viewHolder = new HeaderHolder(v);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_door_status_report,
                        parent, false);
                viewHolder = new MainViewHolder(v);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // Times are passed to Date as epoch milliseconds and shown as day-month-year with
            // 24-hour time in the default time zone; Locale.US fixes the digit style.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);


            // Header rows show the device name with colours from getColorCombo, first as
            // background and second as text, and hide the time, status and strip parts.
            if (holder instanceof HeaderHolder) {
                TemperatureReportModel object = (TemperatureReportModel) items.get(position);
                HeaderHolder mHeaderHolder = (HeaderHolder) holder;
                mHeaderHolder.nameView.setText(object.getDeviceName());
                mHeaderHolder.nameView.setBackgroundColor(object.getColorCombo().getFirst());
                mHeaderHolder.nameView.setTextColor(object.getColorCombo().getSecond());
                mHeaderHolder.statusLayout.setVisibility(View.GONE);
                mHeaderHolder.endTimeLayout.setVisibility(View.GONE);
                mHeaderHolder.startTimeLayout.setVisibility(View.GONE);
                mHeaderHolder.stripView.setVisibility(View.GONE);
            } else if (holder instanceof MainViewHolder) {
                // Reading rows hide the device-name section and show start, end and temperature.
                DeviceNameModel object = (DeviceNameModel) items.get(position);
                MainViewHolder mainViewHolder = (MainViewHolder) holder;
                mainViewHolder.deviceLayout.setVisibility(View.GONE);
                mainViewHolder.startTimeView.setText(sdf.format(new Date(object.getStartTime())));
                mainViewHolder.endTimeView.setText(sdf.format(new Date(object.getEndTime())));
                // Temperature text is the value, a space, then the celsius string; for example, a
                // stored 23.46 shows as 23.46 followed by the symbol.
                mainViewHolder.statusView.setText(String.valueOf(object.getTemperature()) + " " + getResources().getString(R.string.celsius_symbol));
                mainViewHolder.statusLabelView.setText(getResources().getString(R.string.temperature) + ":");
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns 1 for a header model, 2 for a reading model and 0 for anything else.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof TemperatureReportModel) {
                return 1;
            } else if (items.get(position) instanceof DeviceNameModel) {
                return 2;
            }
            return 0;
        }

        /**
         * Keeps only the name view and the parts a header hides; the other lookups in the
         * constructor stay local.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            LinearLayout startTimeLayout, endTimeLayout, statusLayout;
            View stripView;

            public HeaderHolder(View view) {
                super(view);
                this.nameView = view.findViewById(R.id.tv_device_name);
                TextView startTimeView = view.findViewById(R.id.tv_start_time);
                TextView endTimeView = view.findViewById(R.id.tv_end_time);
                TextView statusView = view.findViewById(R.id.tv_status);
                LinearLayout deviceLayout = view.findViewById(R.id.ll_device_name);
                startTimeLayout = view.findViewById(R.id.ll_start_time);
                endTimeLayout = view.findViewById(R.id.ll_end_time);
                statusLayout = view.findViewById(R.id.ll_door_status);
                stripView = view.findViewById(R.id.view_strip);

            }
        }

        /**
         * Keeps the time, temperature and label views plus the device-name section that reading
         * rows hide.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {
            TextView startTimeView, endTimeView, statusView, statusLabelView;
            LinearLayout deviceLayout;

            public MainViewHolder(View view) {
                super(view);
                TextView nameView = view.findViewById(R.id.tv_device_name);
                startTimeView = view.findViewById(R.id.tv_start_time);
                endTimeView = view.findViewById(R.id.tv_end_time);
                statusView = view.findViewById(R.id.tv_status);
                statusLabelView = view.findViewById(R.id.tv_status_lbl);
                deviceLayout = view.findViewById(R.id.ll_device_name);
                LinearLayout startTimeLayout = view.findViewById(R.id.ll_start_time);
                LinearLayout endTimeLayout = view.findViewById(R.id.ll_end_time);
                LinearLayout statusLayout = view.findViewById(R.id.ll_door_status);
            }
        }

    }

    /**
     * Edit adapter with one row per device, each with a name field and a button that sends the
     * rename.
     */
    final class EditDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<TemperatureReportModel> devices;

        public EditDeviceAdapter(ArrayList<TemperatureReportModel> devices) {
            this.devices = devices;
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            LayoutInflater inflater = mActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.item_view_edit_device, viewGroup, false);
            return new EditDeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            final EditDeviceViewHolder holder = (EditDeviceViewHolder) viewHolder;
            // Reads the fragment's tempDeviceModels field, which is the same list passed in as
            // devices.
            final TemperatureReportModel item = tempDeviceModels.get(i);
            holder.deviceNameInput.setText(item.getDeviceName());
            // The listener is set on every bind, capturing this row's holder and item, so a
            // recycled row sends the id of the item it now shows.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank name after trimming shows an inline error and sends nothing;
                    // otherwise the trimmed name goes to sendDataToServer with the item's id.
                    if (TextUtils.isEmpty(holder.deviceNameInput.getText().toString().trim())) {
                        holder.deviceNameInput.setError("Device name not be empty");
                    } else {
                        sendDataToServer(item.getId(), holder.deviceNameInput.getText().toString().trim());
                    }
                }
            });
        }

        /**
         * Holds the editable name field and its button.
         */
        final class EditDeviceViewHolder extends RecyclerView.ViewHolder {

            CustomFontEditText deviceNameInput;
            CustomFontButton editButton;

            public EditDeviceViewHolder(View v) {
                super(v);
                deviceNameInput = v.findViewById(R.id.et_device_name);
                editButton = v.findViewById(R.id.btn_edit_device_name);
            }
        }

    }

    /**
     * Refreshes every adapter that exists; since only one list adapter is built per fragment, only
     * the matching empty-state check runs.
     */
    private void notifyDataSetChanged() {

        if (SpinnerAdapter != null) {
            SpinnerAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
        if (editAdapter != null) {
            editAdapter.notifyDataSetChanged();
            handleNoRecordException();
        }

    }

    /**
     * Shows the shared no-record layout when the report list is empty and hides it otherwise.
     */
    private void checkAndHandleNoRecordException() {
        View view = returnView.findViewById(R.id.layout_no_record_found);
        if (temperatureModels.isEmpty()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as checkAndHandleNoRecordException, but driven by the device list in edit mode.
     */
    private void handleNoRecordException() {
        View view = returnView.findViewById(R.id.layout_no_record_found);
        if (tempDeviceModels.isEmpty()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
