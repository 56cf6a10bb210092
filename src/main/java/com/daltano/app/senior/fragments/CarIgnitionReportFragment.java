/*
 * Lists a car's ignition status records for one day, taken from a server report for a parent id. A
 * child DateSelectionFragment reports the chosen day through a Recorder, whose save call stores
 * the date label and runs getData with the day's start and end times. The response replaces the
 * records, the RecyclerView is refreshed, and a no-record view is shown or hidden. Each row shows
 * the time and status, a red or green timeline marker, and a map link when coordinates exist.
 * onDestroy dismisses any pending dialog and clears mActivity, which the response callback checks.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.views.TimeLineView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarIgnitionReportFragment extends CustomFragment {
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Created once in initRecyclerView and refilled in place, so the adapter always reads the
     * current list.
     */
    ArrayList<LocationLogParent> carIgnitionRecords;
    RecordAdapter adapter;
    long carParentId;
    /**
     * Date label from the last save callback; it is read when a map row is clicked, so it reflects
     * the latest chosen day.
     */
    String currDate;
    /**
     * Earliest selectable date passed to the date picker; it is 0 when the argument is absent.
     */
    long createdTime;
    /**
     * Holds the most recent dialog so that onDestroy can dismiss it.
     */
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.car_ignition_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                carParentId = getArguments().getLong("parentId");
                createdTime = getArguments().getLong("createdTime");
            }
            initRecyclerView(returnView);
            initDateSelectionFrag(null);
        }
        return returnView;
    }

    /**
     * Registers the date callback. read returns the given default timestamp, which is null here,
     * and write is ignored. The date fragment must already exist in the inflated layout, or the
     * cast result is null and the setter calls fail.
     */
    private void initDateSelectionFrag(final Long defaultTimestamp) {
        Recorder callback = new Recorder() {
            @Override
            public Long read() {
                return defaultTimestamp;
            }

            @Override
            public void write(String value) {

            }

            @Override
            public void save(String dateValue, long startTime, long endTime) {
                currDate = dateValue;
                getData(startTime, endTime);
            }
        };

        DateSelectionFragment dateSelectionFragment = (DateSelectionFragment) getChildFragmentManager()
                .findFragmentById(R.id.frag_dateselection);
        dateSelectionFragment.setMinDate(createdTime);
        dateSelectionFragment.setErrorMessage("Car was not being tracked");
        dateSelectionFragment.setDateChangeCallback(callback);
    }

    private void initRecyclerView(View view) {
        if (carIgnitionRecords == null) {
            carIgnitionRecords = new ArrayList<>();
        }
        RecyclerView recyclerView = view.findViewById(R.id.rcv_car_ignition);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows a dialog, stops early with an alert when offline, and otherwise posts the parent id
     * and time range. The dialog is dismissed on every branch of the callback while the fragment
     * is alive.
     */
    public void getData(long startTime, long endTime) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        mProgressDialog = progressDialog;
        // The dialog is shown before the connectivity check, so offline it appears only briefly
        // next to the alert.
        progressDialog.show();
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", carParentId);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        apiClient.post("https://portal.example/car-report", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // Responses arriving after onDestroy are dropped; the dialog is dismissed in
                // onDestroy for them.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            // A success with no body leaves the previous day's records on screen.
                            checkJsonAndFillAdapter(response.body);
                            notifyDataSetChanged();
                        }
                        progressDialog.dismiss();
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the list first so each date replaces the last one. The top-level status is not
     * checked; only a payLoad array is read. A parse error partway through keeps the records added
     * before it.
     */
    private void checkJsonAndFillAdapter(String payload) {
        carIgnitionRecords.clear();
        try {
            JSONObject onjobj = new JSONObject(payload);
            if (onjobj.has("payLoad") && onjobj.get("payLoad") instanceof JSONArray) {
                JSONArray array = onjobj.getJSONArray("payLoad");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objTemp = array.getJSONObject(i);
                    LocationLogParent locationLog = new LocationLogParent();
                    if (objTemp.has("latitude"))
                        locationLog.setLatitude(AppUtils.roundTo4Places(objTemp.optDouble("latitude")));
                    if (objTemp.has("longitude"))
                        locationLog.setLongitude(AppUtils.roundTo4Places(objTemp.optDouble("longitude")));
                    if (objTemp.has("status")) {
                        String status = objTemp.getString("status");
                        // The raw status is kept for the marker colour and the map label, and the
                        // prefixed form, such as "Status: ON", is what the row displays.
                        locationLog.setAddressString(status);
                        locationLog.setDisplayData("Status: " + status);
                    }
                    if (objTemp.has("time"))
                        locationLog.setStartTime(objTemp.optLong("time"));
                    carIgnitionRecords.add(locationLog);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The no-record view is toggled only when an adapter exists, after each refresh.
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        if (carIgnitionRecords != null && carIgnitionRecords.isEmpty()) {
            AppUtils.showNoRecordFound((ViewGroup) returnView);
        } else {
            AppUtils.hideNoRecordFound((ViewGroup) returnView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mActivity = null;
    }

    final class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The format is 12-hour with an English AM/PM marker; for example, a time of 14:05 local
         * shows as "02:05 PM".
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_ignition_item, parent,
                    false);
            RecyclerView.ViewHolder holder = new RecordViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final LocationLogParent record = carIgnitionRecords.get(position);
            RecordViewHolder holder = (RecordViewHolder) viewHolder;
            String userTime = "";
            // A missing or zero time blanks the field, so a recycled holder does not keep an old
            // time.
            if (record.getStartTime() > 0) {
                Date userDate = new Date(record.getStartTime());
                userTime = timeFormat.format(userDate);
                holder.timeView.setText(userTime);
            } else {
                holder.timeView.setText(null);
            }
            // Rows without display text get no message and no marker, since holders are
            // recycled.
            if (!TextUtils.isEmpty(record.getDisplayData())) {
                holder.messageView.setText(record.getDisplayData());
                // When display text exists the status is also set, because both are filled
                // together in checkJsonAndFillAdapter; "OFF" in any case gives a red marker and
                // any other status a dark green one.
                if (record.getAddressString().equalsIgnoreCase("OFF")) {
                    holder.timeLine.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_red));
                } else {
                    holder.timeLine.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_dark_green));
                }
            } else {
                holder.messageView.setText(null);
                holder.timeLine.setMarker(null);
            }
            // Records without coordinates have no map link
            if (record.getLatitude() != 0 || record.getLongitude() != 0) {
                holder.iconView.setText(mActivity.getResources().getString(R.string.icon_location));
            } else {
                holder.iconView.setText(mActivity.getResources().getString(R.string.icon_location_off));
                // The listener is cleared because a recycled holder may still carry a map click
                // from an earlier row.
                holder.mapLayout.setOnClickListener(null);
                return;
            }
            final String finalUserTime = userTime;
            holder.mapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, with status "ON", a chosen date and a time of "02:05 PM", the
                    // map label reads "ON location" followed by the date and "02:05 PM"; without a
                    // date the time follows directly.
                    StringBuilder stringBuilder = new StringBuilder(record.getAddressString());
                    stringBuilder.append(" location ");
                    if (!TextUtils.isEmpty(currDate)) {
                        stringBuilder.append(currDate).append(" ");
                    }
                    stringBuilder.append(finalUserTime);
                    AppUtils3.showLocationOnMap(mActivity, record.getLatitude(), record.getLongitude(), stringBuilder.toString());
                }
            });

        }

        @Override
        public int getItemCount() {
            return carIgnitionRecords.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list is replaced.
            return position;
        }

        /**
         * Looks up the row's views once so that binding only sets their contents.
         */
        final class RecordViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView;
            public TextView timeView;
            public TextView iconView;
            View mapLayout;
            TimeLineView timeLine;

            public RecordViewHolder(View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.tvMessage);
                timeView = itemView.findViewById(R.id.tv_time);
                iconView = itemView.findViewById(R.id.tv_icon_map);
                timeLine = itemView.findViewById(R.id.time_marker);
                mapLayout = itemView.findViewById(R.id.ll_map);
            }
        }
    }
}
