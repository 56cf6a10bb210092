/*
 * Shows door open and close intervals for a chosen vehicle over a chosen date range. The vehicles
 * come from the fragment arguments, or from a server call that appends to the list and refreshes
 * the spinner when that list is non-null but empty. Selecting a vehicle installs a callback on the
 * child DateSelectionFragment. When a date range is saved, that callback requests the door report
 * for the vehicle and the range. The response is flattened into one list, with a header entry for
 * each device followed by its interval records, and CardAdapter renders that list as two view
 * types.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.DeviceNameModel;
import com.daltano.app.senior.model.TemperatureReportModel;
import com.daltano.app.senior.model.VehicleModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorStatusReportFrag extends CustomFragment  {

    AppCompatSpinner spinner;
    AppCompatActivity mActivity;
    RecyclerView recyclerView;
    /**
     * When arguments exist, this list is replaced by the list passed under "vehicleList".
     * Otherwise it stays as this empty list, which onCreateView then fills from the server.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    View returnView;
    CardAdapter adapter;
    BaseAdapter SpinnerAdapter;
    String currDate;
    /**
     * This raw list mixes TemperatureReportModel headers and DeviceNameModel records in display
     * order. CardAdapter holds this same instance, so clearing and refilling it in place and then
     * notifying is enough to refresh the cards.
     */
    ArrayList temperatureModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.view_door_status_report, container, false);
        mActivity = (AppCompatActivity) getActivity();

        if (getArguments() != null)
            vehicleList = (ArrayList) getArguments().get("vehicleList");

        // The server fetch runs only for a non-null empty list. A list passed in with entries is
        // used as it is.
        if (vehicleList != null && vehicleList.isEmpty())getVehicleList();

        initSpinner(returnView);
        initRecyclerView(returnView);

        return returnView;
    }

    public void initRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.rv_door_status_report);
        adapter = new CardAdapter(temperatureModels);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    private void initSpinner(View v) {
        spinner = v.findViewById(R.id.spinner_door_status_report);
        // Rows are built straight from vehicleList by position. getItem returns null and getItemId
        // returns 0, so the selection code indexes vehicleList with the position instead.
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

                // A recycled view is reused as it is. Only its text and gravity are reset for the
                // new position.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }

                TextView text = convertView.findViewById(R.id.tv_item);
                text.setGravity(Gravity.CENTER);
                text.setText(vehicleList.get(position).getVehicleNo());

                return convertView;
            }
        };
        spinner.setAdapter(SpinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The callback captures the selected position, so a saved date range always
                // queries the vehicle that was selected when this callback was made. Picking
                // another vehicle creates a new callback with its own position.
                Recorder calBack = new Recorder() {
                    @Override
                    public void save(String date, long startTime, long endTime) {
                        // The chosen date label is kept in currDate before the report request is
                        // sent for the start and end times that the picker supplied.
                        currDate = date;
                        getDoorDataFromServer(mActivity, vehicleList.get(position).getVehicleNo(), startTime, endTime);
                    }

                    @Override
                    public Long read() {
                        return null;
                    }

                    @Override
                    public void write(String startTime) {

                    }
                };
                // The date picker is a child fragment looked up by id in this layout. The cast
                // expects that container to hold a DateSelectionFragment.
                DateSelectionFragment dfrag = (DateSelectionFragment) getChildFragmentManager().findFragmentById(R.id.frag_dateselection);
                dfrag.setDateChangeCallback(calBack);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts the parent id from preferences to the vehicle list endpoint. On a SUCCESS status it
     * appends each payLoad entry as a VehicleModel and refreshes the spinner. An error body shows
     * its errorMessage as a long toast, a transport FAILURE shows the response message, and any
     * other outcome shows the generic server error.
     */
    public void getVehicleList() {
        ApiClient api = ApiClient.getInstance(mActivity);
        JSONObject request = new JSONObject();
        try {
            request.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.post("https://app.fleet-service.example/vehicle/view/all", request, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // All handling, including the error toasts, is skipped when no activity was
                // captured.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject answer = new JSONObject(response.body);
                                // The status match here ignores case, while the door report
                                // request matches "SUCCESS" exactly.
                                if (answer.has("status") && answer.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (answer.has("payLoad")) {
                                        JSONArray jArray = answer.getJSONArray("payLoad");
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jsonobject = jArray.getJSONObject(i);
                                            VehicleModel model = VehicleModel.fromJson(jsonobject);
                                            // Entries are appended in payload order, and that
                                            // order is the order of the spinner rows.
                                            vehicleList.add(model);
                                        }
                                        SpinnerAdapter.notifyDataSetChanged();
                                    }
                                } else if (answer.has("err")) {
                                    JSONObject err = answer.getJSONObject("err");
                                    String errorMsg = err.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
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
            }
        });
    }


    /**
     * Notifies the card adapter only once initRecyclerView has created it.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * With no network, this shows a retry prompt. The prompt's start runs this same request again
     * with the same arguments, and its stop finishes the hosting activity. With a network, it
     * shows a progress dialog that cannot be cancelled, posts vehicleNo, startTime and endTime,
     * rebuilds temperatureModels from a SUCCESS response, and dismisses the dialog after the
     * response is handled.
     */
    public void getDoorDataFromServer(AppCompatActivity context, String vehicleNo, long startTime, long endTime) {

        if (!ConnectivityReceiver.isNetworkAvailable(context)) {
            AppUtils3.showInternetRetry(context, new Lifecycle() {
                @Override
                public void start() {
                    getDoorDataFromServer(context, vehicleNo, startTime, endTime);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
            // Returning here means no request and no progress dialog are created while offline.
            // The retry prompt takes over instead.
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        // The user cannot dismiss the dialog. Only the response callback closes it.
        progressDialog.setCancelable(false);

        JSONObject request = new JSONObject();
        try {
            request.put("vehicleNo", vehicleNo);
            // The start and end times are sent exactly as the date callback supplied them.
            request.put("startTime", startTime);
            request.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient api = ApiClient.getInstance(context);
        api.post("https://app.fleet-service.example/vehicle/door/report/view", request, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject answer = new JSONObject(response.body);
                        if (answer.has("status") && answer.getString("status").equals("SUCCESS")) {
                            // The body is parsed again for the fill step, which repeats the status
                            // check before reading payLoad. The adapter is notified only after the
                            // list has been rebuilt.
                            checkAndFillFuelData(new JSONObject(response.body));
                            notifyDataSetChanged();
                        } else if (answer.has("err")) {
                            JSONObject err = answer.getJSONObject("err");
                            if (err.has("errorMessage")) {
                                String errorMsg = err.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    if (mActivity == null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                // The dialog is reached and dismissed on every response branch, including JSON
                // parse errors, because those are caught above this line.
                if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
            }
        });
    }

    /**
     * Clears the shared list. Then, for each payLoad device that has a dataList, it appends one
     * TemperatureReportModel header with the device name, followed by one DeviceNameModel per
     * record with status, startTime and endTime. For example, two devices with 2 and 1 records
     * give header, record, record, header, record: five entries. A device whose dataList is
     * missing or reads as "null" adds nothing, not even a header. A JSONException stops parsing
     * but keeps the entries already added.
     */
    private void checkAndFillFuelData(JSONObject json) {
        temperatureModels.clear();
        try {
            if (json.has("status") && json.getString("status").equals("SUCCESS")) {
                if (json.has("payLoad")) {
                    JSONArray jsonArray = json.getJSONArray("payLoad");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TemperatureReportModel temperatureReportModel = new TemperatureReportModel();
                        JSONObject deviceJson = jsonArray.getJSONObject(i);

                        // A JSON null reads back as the string "null", so this test also skips
                        // explicit nulls. In that case the header keeps whatever name the model
                        // starts with.
                        if (deviceJson.has("name") && !deviceJson.getString("name").equalsIgnoreCase("null")) {
                            temperatureReportModel.setDeviceName(deviceJson.getString("name"));
                        }
                        if (deviceJson.has("dataList") && !deviceJson.getString("dataList").equalsIgnoreCase("null")) {
                            // The header is added before the loop so that it comes directly before
                            // its own records in the flat list.
                            temperatureModels.add(temperatureReportModel);
                            JSONArray dataList = deviceJson.getJSONArray("dataList");

                            for (int j = 0; j < dataList.length(); j++) {
                                DeviceNameModel deviceNameModel = new DeviceNameModel();
                                JSONObject recordJson = dataList.getJSONObject(j);

                                // Each field is set only when it is present and not null.
                                // Otherwise the record keeps the model's own default for that
                                // field.
                                if (recordJson.has("status") && !recordJson.getString("status").equalsIgnoreCase("null")) {
                                    deviceNameModel.setDoorStatus(recordJson.getInt("status"));
                                }
                                if (recordJson.has("startTime") && !recordJson.getString("startTime").equalsIgnoreCase("null")) {
                                    deviceNameModel.setStartTime(recordJson.getLong("startTime"));
                                }
                                if (recordJson.has("endTime") && !recordJson.getString("endTime").equalsIgnoreCase("null")) {
                                    deviceNameModel.setEndTime(recordJson.getLong("endTime"));
                                }
                                temperatureModels.add(deviceNameModel);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the flat list as headers (type 1) and interval rows (type 2), choosing the type from
     * each entry's class. Both types inflate the same item layout and hide the parts they do not
     * use.
     */
    final class CardAdapter extends RecyclerView.Adapter {

        private ArrayList models;

        public CardAdapter(ArrayList models) {
            this.models = models;
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            TextView deviceNameText;
            LinearLayout startTimeLayout;
            LinearLayout endTimeLayout;
            LinearLayout statusLayout;

            public HeaderHolder(View v) {
                super(v);
                deviceNameText = v.findViewById(R.id.tv_device_name);
                startTimeLayout = v.findViewById(R.id.ll_start_time);
                endTimeLayout = v.findViewById(R.id.ll_end_time);
                statusLayout = v.findViewById(R.id.ll_door_status);
            }
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            TextView  startTimeText;
            TextView  endTimeText;
            TextView  statusText;
            LinearLayout  deviceNameLayout;

            public MainViewHolder(View v) {
                super(v);
                startTimeText = v.findViewById(R.id.tv_start_time);
                endTimeText = v.findViewById(R.id.tv_end_time);
                statusText = v.findViewById(R.id.tv_status);
                deviceNameLayout = v.findViewById(R.id.ll_device_name);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // Head viewtype
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_door_status_report, parent, false);
                return new HeaderHolder(view);

            } else if (viewType == 2) {
                // Normal Viewtype
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_door_status_report, parent, false);
                return new MainViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Start and end times are epoch milliseconds, formatted in the device's default time
            // zone. For example, 0 shows as "01-01-1970 00:00:00" on a device set to UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

            if (holder instanceof HeaderHolder) {
                // Header Holder
                TemperatureReportModel temperatureReportModel = (TemperatureReportModel) models.get(position);
                HeaderHolder headHolder = (HeaderHolder) holder;
                headHolder.deviceNameText.setText(temperatureReportModel.getDeviceName());
                // The header hides the time and status columns, so only the device name shows.
                headHolder.statusLayout.setVisibility(View.GONE);
                headHolder.endTimeLayout.setVisibility(View.GONE);
                headHolder.startTimeLayout.setVisibility(View.GONE);
            } else if (holder instanceof MainViewHolder) {
                // Main Holder
                DeviceNameModel model = (DeviceNameModel) models.get(position);
                final MainViewHolder mainHolder = (MainViewHolder) holder;
                // An interval row hides the name column and shows only its times and status.
                mainHolder.deviceNameLayout.setVisibility(View.GONE);
                mainHolder.startTimeText.setText(sdf.format(new Date(model.getStartTime())));
                mainHolder.endTimeText.setText(sdf.format(new Date(model.getEndTime())));
                // A status of 1 shows the "closed" text. Any other value shows "opened".
                if (model.getDoorStatus() == 1) {
                    mainHolder.statusText.setText(getResources().getString(R.string.closed));
                } else {
                    mainHolder.statusText.setText(getResources().getString(R.string.opened));
                }
            }
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * The view type follows the class of each entry. Headers map to 1 and records map to 2,
         * matching the branches in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (models.get(position) instanceof TemperatureReportModel) {
                return 1;
            } else if (models.get(position) instanceof DeviceNameModel) {
                return 2;
            }
            return 0;
        }
    }
}
