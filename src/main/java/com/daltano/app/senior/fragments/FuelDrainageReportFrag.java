/*
 * Fetches fuel-sensor events for a group of vehicles over a chosen date range and lists them as
 * refuelling or drainage rows. onCreateView builds everything once. It reads the vehicles from the
 * arguments and wires a DateRangePicker whose save callback refetches for the new range. It then
 * makes an initial fetch for the picker's starting range and sets up the list.
 * checkAndFillFuelData parses the server reply into drainageReportModel, the same list object the
 * adapter reads, and notifyDataSetChanged then redraws it and toggles the no-record view. Times
 * arrive in seconds and are stored in milliseconds before formatting.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.FuelDrainageReportModel;
import com.vehicle.app.vd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelDrainageReportFrag extends Fragment {
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Shared by reference with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter always reads the current rows.
     */
    ArrayList<FuelDrainageReportModel> drainageReportModel = new ArrayList<>();
    RecyclerView recyclerView;
    FuelDrainageReportAdapter adapter;
    DateRangePicker dateRange;
    /**
     * Holds the label of the last saved range; the code here only writes it.
     */
    String currDate;
    ArrayList<VehicleMember> groupMembers;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. When the fragment's view is rebuilt, the same view,
        // picker and list are returned without a new fetch.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.fragment_fuel_drainage_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            final Bundle bundle = getArguments();
            // The arguments must carry this list under "fuelDrainageReport". vehicleList reads
            // each member's parent id from it for every request.
            groupMembers = (ArrayList<VehicleMember>) bundle.getSerializable("fuelDrainageReport");
            // The first fetch starts here, before the RecyclerView exists. The reply fills the
            // shared list either way, and notifyDataSetChanged skips the redraw while adapter is
            // null, so an adapter created later still shows the rows.
            initDateSelectionFrag(null);
            initRecyclerView(returnView);
        }
        return returnView;
    }


    public void initRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.rvdrainagereport);
        adapter = new FuelDrainageReportAdapter(drainageReportModel);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * time is the value read gives back to the picker; with the null passed from onCreateView,
     * read returns null.
     */
    private void initDateSelectionFrag(Long time) {
        Recorder recorder = new Recorder() {

            @Override
            public void save(String label, long millisFrom, long millisTo) {
                currDate = label;
                getFuelDataFromServer(mActivity, millisFrom, millisTo);
            }

            @Override
            public void write(String text) {
            }

            @Override
            public Long read() {
                return time;
            }
        };
        dateRange = new DateRangePicker(returnView, getChildFragmentManager());
        dateRange.setRangeListener(recorder);


        // Fetches for whatever range the picker starts with, before the user picks one.
        getFuelDataFromServer(mActivity, dateRange.getFromMillis(), dateRange.getToMillis());

    }

    /**
     * Builds the vehicleList request value with one entry per group member, in list order, holding
     * that member's parent id. Members with parent ids 5 and 9 give [5,9]; an empty group gives
     * [].
     */
    private JSONArray vehicleList() throws JSONException {
        JSONArray group_MemberId = new JSONArray();
        for (int i = 0; i < groupMembers.size(); i++) {
            VehicleMember member = groupMembers.get(i);
            group_MemberId.put(member.getParentId());
        }
        return group_MemberId;
    }

    public void getFuelDataFromServer(final AppCompatActivity activity, final long startime, final long endTime) {
        // Without a network the request is not sent. The retry dialog's start repeats this call
        // with the same range, and stop closes the host activity.
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getFuelDataFromServer(activity, startime, endTime);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });

            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("startTime", startime);
            object.put("endTime", endTime);
            object.put("vehicleList", vehicleList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(activity).post("https://app.tracker.example/fuel-sensor/events", object, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse r) {
                if (r.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(r.body);
                        // Here the status must equal "SUCCESS" exactly, case included.
                        // checkAndFillFuelData repeats this check on its own parse of the body.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("SUCCESS")) {
                            checkAndFillFuelData(new JSONObject(r.body));
                            notifyDataSetChanged();

                        } else if (jsonObject.has("err")) {
                            JSONObject errObj = jsonObject.getJSONObject("err");
                            if (errObj.has("errorMessage")) {
                                final String errMsg = errObj.getString("errorMessage");
                                // 1 is the value of Toast.LENGTH_LONG.
                                AppUtils3 .showToast(mActivity, errMsg, 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (r.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(activity, r.message, Toast.LENGTH_SHORT).show();

                    if (mActivity == null) {
                        getActivity().finish();
                    }

                }

            }
        });


    }


    /**
     * Clears the list first, so a success reply without payLoad ends with an empty list and the
     * no-record view. A JSONException part way through keeps the rows added before it. Each field
     * is copied only when it is present and not the text "null", which is also what getString
     * returns for a JSON null; otherwise the model keeps its own default.
     */
    private void checkAndFillFuelData(JSONObject jsonObj) {
        drainageReportModel.clear();
        try {
            if (jsonObj.has("status") && jsonObj.getString("status").equals("SUCCESS")) {
                if (jsonObj.has("payLoad")) {
                    final JSONArray jsonArray = jsonObj.getJSONArray("payLoad");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FuelDrainageReportModel model = new FuelDrainageReportModel();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.has("eventType") && !obj.getString("eventType").equalsIgnoreCase("null")) {
                            model.event = obj.getInt("eventType");
                        }
                        if (obj.has("vehicleName") && !obj.getString("vehicleName").equalsIgnoreCase("null")) {
                            model.vehicleName = obj.getString("vehicleName");
                        }
                        if (obj.has("volume") && !obj.getString("volume").equalsIgnoreCase("null")) {
                            model.volume = obj.getString("volume");
                        }
                        if (obj.has("timeBegin") && !obj.getString("timeBegin").equalsIgnoreCase("null")) {
                            // Converts seconds to milliseconds for Date: a timeBegin of 90 becomes
                            // 90000 ms.
                            final long beginTime = obj.getLong("timeBegin") * 1000L;
                            model.startTime = beginTime;
                        }
                        if (obj.has("timeEnd") && !obj.getString("timeEnd").equalsIgnoreCase("null")) {
                            final long endtime = obj.getLong("timeEnd") * 1000L;
                            model.endTime = endtime;
                        }

                        drainageReportModel.add(model);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until initRecyclerView has created the adapter, and the empty-view check only
     * runs along with the redraw.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Shows the no-record layout when the list is empty and hides it otherwise, so after each
     * successful reply the layout matches the new rows.
     */
    private void checkAndHandleNoRecordException() {
        View no_record_found_layout = returnView.findViewById(R.id.layout_no_record_found);
        if (drainageReportModel != null && drainageReportModel.isEmpty()) {
            no_record_found_layout.setVisibility(View.VISIBLE);
        } else {
            no_record_found_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the list passed at construction, which is drainageReportModel itself, so there is no
     * copy to keep in sync.
     */
    final class FuelDrainageReportAdapter extends RecyclerView.Adapter {
        private ArrayList<FuelDrainageReportModel> records;

        public FuelDrainageReportAdapter(ArrayList<FuelDrainageReportModel> list) {
            this.records = list;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleNameView, startTimeView, endTimeView, eventView, volumeView;

            public MyViewHolder(View view) {
                super(view);
                vehicleNameView = view.findViewById(R.id.tv_vehicle_name);
                startTimeView = view.findViewById(R.id.tv_start_time);
                endTimeView = view.findViewById(R.id.tv_end_time);
                eventView = view.findViewById(R.id.tv_event);
                volumeView = view.findViewById(R.id.tv_volume);

            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            FuelDrainageReportModel model = records.get(position);
            // The pattern has two spaces between date and time. Formatting uses the device's
            // default time zone, so the same event shows different clock times in different zones.
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
            myViewHolder.vehicleNameView.setText(model.vehicleName);
            myViewHolder.startTimeView.setText(df.format(new Date(model.startTime)));
            myViewHolder.endTimeView.setText(df.format(new Date(model.endTime)));
            // Only event 1 is labelled refuelling; 0, 2 or any other value shows as drainage.
            if (model.event == 1) {
                myViewHolder.eventView.setText(getResources().getString(R.string.refueling));
            } else {
                myViewHolder.eventView.setText(getResources().getString(R.string.drainage));
            }

            myViewHolder.volumeView.setText(model.volume);


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_new_fuel_drainage_report, parent, false);
            return new MyViewHolder(view);
        }
    }
}
