/*
 * Shows the fuel log entries recorded for a member and group over a date range. onCreateView reads
 * the ids from the arguments, attaches a DateRangePicker whose save callback refetches, sets up
 * the list and fetches once for the picker's starting range. getDataFromServer reads the current
 * range from the picker and posts it with the ids. On a success reply it rebuilds mData, the list
 * the adapter reads, and redraws. Each row stores fuel data in reused ReportItem fields, and a
 * progress dialog stays up from each request until its reply or onDestroy.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.DividerItemDecoration2;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.model.ReportItem;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelLogReportFragment extends Fragment {

    AppCompatActivity mActivity;
    /**
     * Boxed, so it stays null when there are no arguments. JSONObject.put with a null value
     * removes the key, so the request is then sent without a groupId.
     */
    Long groupId;
    RecyclerView rcv_reports;
    ReportAdapter reportAdapter;

    DateRangePicker dateRange;
    Recorder dateChangeCallback;

    /**
     * Filled only by getDataFromServer and read directly by ReportAdapter, which keeps no list of
     * its own.
     */
    ArrayList<ReportItem> mData = new ArrayList<ReportItem>();
    long parId;
    long memberId;
    private ProgressDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the drainage report, this view and its picker are rebuilt on every onCreateView,
        // and each rebuild fetches again.
        View view = inflater.inflate(R.layout.driver_reports_fragment, container, false);
        mActivity = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            groupId = getArguments().getLong("groupId");
            parId = getArguments().getLong("parentId");
            memberId = getArguments().getLong("memberId");
        }
        dateChangeCallback = new Recorder() {
            @Override
            public void save(String label, long millisFrom, long millisTo) {
                // The label and millis passed in are ignored. getDataFromServer reads the range
                // back from dateRange, so the request always matches the picker's state.
                getDataFromServer();
            }

            @Override
            public void write(String text) {
            }

            @Override
            public Long read() {
                return null;
            }
        };
        // The picker must exist before the first getDataFromServer call, because the request reads
        // its range.
        dateRange = new DateRangePicker(view, getChildFragmentManager());
        dateRange.setRangeListener(dateChangeCallback);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_reports = view.findViewById(R.id.rcv_reports);
        rcv_reports.setLayoutManager(linearLayoutManager);
        Drawable divider = ContextCompat.getDrawable(mActivity, R.drawable.divider_drawable);
        rcv_reports.addItemDecoration(new DividerItemDecoration2(divider));

        reportAdapter = new ReportAdapter();
        rcv_reports.setAdapter(reportAdapter);
        // The first fetch starts only after the adapter is attached, so the reply can redraw the
        // list at once.
        getDataFromServer();
        return view;
    }

    private void getDataFromServer() {
        final ProgressDialog progress = new ProgressDialog(mActivity);
        // Only the most recent dialog is tracked, and onDestroy dismisses this one.
        mProgress = progress;
        progress.show();
        // The dialog is already showing at this check, so this path dismisses it. No request is
        // sent and nothing is retried.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progress.dismiss();
            return;
        }

        final SimpleDateFormat announcementDF = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", groupId);
            jsonObject.put("memberId", memberId);
            jsonObject.put("startTime", dateRange.getFromMillis());
            jsonObject.put("endTime", dateRange.getToMillis());
            // Matches the type value the fuel input screen sends when it saves.
            jsonObject.put("type", "Fuel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance(mActivity).post("https://app.tracker.example/fuel-or-maintain-report", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse r) {
                if(mActivity != null) {
                    if (r != null && r.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        Logger.debug("FuelLogReportFragment", "-----Server------>" + r.body);
                        try {
                            JSONObject obj = new JSONObject(r.body);
                            // The status must equal "SUCCESS" exactly. Any other status, or a
                            // payLoad that is not an array, leaves mData and the list unchanged.
                            if (obj.has("status") && obj.get("status").equals("SUCCESS")) {
                                if (obj.has("payLoad") && obj.get("payLoad") instanceof JSONArray) {
                                    JSONArray items = obj.getJSONArray("payLoad");
                                    // The list is cleared only once a valid array is in hand, so a
                                    // bad reply keeps the previous rows.
                                    mData.clear();
                                    for(int i = 0; i < items.length(); i++) {
                                        final JSONObject jsonObject = items.getJSONObject(i);
                                        ReportItem item = new ReportItem();
                                        if (jsonObject.has("driverName") && jsonObject.getString("driverName") != null) {
                                            final String driverName = jsonObject.getString("driverName");
                                        }
                                        if (jsonObject.has("timeInMillis") && jsonObject.getString("timeInMillis") != null) {
                                            // optLong gives 0 when the value cannot be read as a
                                            // number, and a duration of 0 is shown as the epoch
                                            // date.
                                            item.setDuration(jsonObject.optLong("timeInMillis"));
                                        }
                                        if (jsonObject.has("vehicleNo") && jsonObject.getString("vehicleNo") != null) {
                                            item.setLabel(jsonObject.getString("vehicleNo"));
                                        }
                                        if (jsonObject.has("fuelQuantity") && jsonObject.getString("fuelQuantity") != null) {
                                            item.setNote(jsonObject.getString("fuelQuantity"));
                                        }

                                        if (jsonObject.has("odometerReading")) {
                                            final long odometerReading = jsonObject.optLong("odometerReading");
                                            // ReportItem fields are reused: label holds the
                                            // vehicle number, note the fuel quantity and
                                            // timestamp the odometer reading. onBindViewHolder
                                            // reads them back the same way.
                                            item.setTimestamp(odometerReading);
                                        }

                                        mData.add(item);
                                    }
                                    if (reportAdapter != null) {
                                        reportAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (r != null && r.statusCode == ApiClient.ApiResponse.FAILURE) {
                        // Other statuses and a null reply show no message, but the dialog is still
                        // dismissed below.
                        Toast.makeText(mActivity, r.message, Toast.LENGTH_SHORT).show();
                    }

                    // A reply after onDestroy skips this; onDestroy has dismissed the dialog.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog and nulling mActivity here lets the callback skip any reply that
        // arrives later.
        super.onDestroy();
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mActivity = null;
    }

    final class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SimpleDateFormat dateFormat;

        ReportAdapter() {
            super();
            // One formatter is reused for every row; RecyclerView binds rows on the main thread.
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_report, parent, false);
            return new ReportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReportItem report = mData.get(position);
            ReportViewHolder vHolder = (ReportViewHolder) holder;
            // duration holds the entry's timeInMillis, so this shows when the entry was made,
            // formatted in the device's time zone.
            Date date = new Date(report.getDuration());
            vHolder.timeAtStopView.setText(dateFormat.format(date));
            final StringBuilder details = new StringBuilder();
            // timestamp holds the odometer reading and is printed as a plain number, not as a
            // date.
            details.append("Vehicle No.: ").append(report.getLabel()).append("\nOdometer Reading: ").append(report.getTimestamp());
            vHolder.vehicleDetailsView.setText(details);
            vHolder.messageView.setText("Fuel Quantity: " + report.getNote());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so an item's id changes when rows before it are added or
            // removed.
            return position;
        }

        final class ReportViewHolder extends RecyclerView.ViewHolder {
            public CustomFontTextView messageView;
            public CustomFontTextView timeAtStopView;
            public CustomFontTextView vehicleDetailsView;

            public ReportViewHolder(View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.tvMessage);
                timeAtStopView = itemView.findViewById(R.id.tvTimeAtStop);
                vehicleDetailsView = itemView.findViewById(R.id.tvVehicleDetails);
            }
        }
    }

}
