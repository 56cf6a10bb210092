/*
 * Shows a report of check-in records for one tracked parent id over a time range chosen in a child
 * DateSelectionFragment. When that fragment calls save on the Recorder, the date label is stored
 * and getData posts the admin id, the parent id and the range. The payLoad array of a successful
 * reply becomes the BusinessModel rows in businessModels, and ReportAdapter shows each one as a
 * time, a comment with a coloured marker and a map link. After each successful reply the no-record
 * view is shown or hidden to match the list. onDestroy closes the latest dialog and clears
 * mActivity, which makes a late callback do nothing.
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
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.BusinessModel;
import com.daltano.app.senior.model.Location2;
import com.daltano.app.views.TimeLineView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetTrackingReport extends CustomFragment {
    /**
     * Inflated layout kept so the view setup and the date fragment hookup run once per fragment
     * instance.
     */
    View returnView;
    /**
     * Rows shared by the loader and ReportAdapter; it is created once and refilled in place, so
     * the adapter always reads the same list.
     */
    ArrayList<BusinessModel> businessModels;
    AppCompatActivity mActivity;
    /**
     * Both come from the arguments and stay 0 without them; carParentId selects the tracked member
     * in the request and createdTime is the earliest selectable date.
     */
    long carParentId, createdTime;
    ReportAdapter adapter;
    /**
     * Label of the range last chosen in the date fragment, set by the Recorder before each load.
     */
    String currDate;
    /**
     * Dialog of the latest getData call, kept so onDestroy can close it while a request is
     * pending.
     */
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.car_ignition_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                carParentId = getArguments().getLong("parentId");
                createdTime = getArguments().getLong("createdTime");
            }
            initRecyclerView(returnView);
            // No preselected date is given, so the Recorder's read returns null.
            initDateSelectionFrag(null);
        }
        return returnView;
    }


    private void initDateSelectionFrag(final Long date) {
        // Bridge to the date picker: save stores the label and starts a load for the given range,
        // write ignores its input, and read returns the date given to this method.
        final Recorder recorder = new Recorder() {
            @Override
            public void write(String date) {
            }
            @Override
            public void save(String currDate,long startTime, long endTime) {
                AssetTrackingReport.this.currDate=currDate;
                getData(startTime, endTime);
            }
            @Override
            public Long read() {
                return date;
            }
        };

        // The date fragment is looked up by id among the child fragments; it has to be declared in
        // car_ignition_report, or frag is null and the next call throws.
        DateSelectionFragment frag = (DateSelectionFragment) getChildFragmentManager()
                .findFragmentById(R.id.frag_dateselection);
        // Days before the member's creation time cannot be chosen; picking one shows the error
        // message set below.
        frag.setMinDate(createdTime);
        frag.setErrorMessage("Car was not being tracked");
        frag.setDateChangeCallback(recorder);
    }

    private void initRecyclerView(View returnView) {
        // The list is only created if absent, so the adapter built below and later loads share one
        // instance.
        if (businessModels == null) {
            businessModels = new ArrayList<>();
        }
        RecyclerView rcvIgnition = returnView.findViewById(R.id.rcv_car_ignition);
        LinearLayoutManager llManager = new LinearLayoutManager(mActivity);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvIgnition.setLayoutManager(llManager);
        adapter = new ReportAdapter();
        rcvIgnition.setAdapter(adapter);
    }

    public void getData(long startTime, long endTime) {
        // The dialog is shown before the connectivity check and closed again at once when offline,
        // so no request is posted then.
        final ProgressDialog progressDailog = new ProgressDialog(mActivity);
        progressDailog.show();
        // Each call replaces the held reference, so onDestroy only sees the most recent dialog.
        mProgressDialog = progressDailog;
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDailog.dismiss();
            return;
        }
        JSONObject jPayload = new JSONObject();
        try {
            // adminId is the signed-in parent user and parentId the tracked member being reported.
            jPayload.put("adminId", AppUtils.getParentUser().getParentId());
            jPayload.put("parentId", carParentId);
            jPayload.put("startTime", startTime);
            jPayload.put("endTime" , endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://app.tracking-service.example/asset-tracker-report";
        final ApiClient apiClient = (ApiClient.getInstance(mActivity));
        apiClient.post(url, jPayload, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(final ApiClient.ApiResponse value) {
                if(mActivity!=null) {
                    if (value != null && value.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        // With a null body the previous rows stay, but the list is still refreshed
                        // and the no-record check still runs.
                        if (value.body != null) {
                            checkJsonAndFillAdapter(value.body);
                        }
                        progressDailog.dismiss();
                        notifyDataSetChanged();
                    } else if (value != null && value.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, value.message, Toast.LENGTH_SHORT).show();
                        if (progressDailog != null && progressDailog.isShowing()) {
                            progressDailog.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        if (progressDailog != null && progressDailog.isShowing()) {
                            progressDailog.dismiss();
                        }
                    }
                }
            }
        });
    }

    private void checkJsonAndFillAdapter(String jStr) {
        // Cleared first, so a reply with no payLoad array, or one that fails to parse, leaves an
        // empty list and the no-record view. If parsing fails partway through the array, the rows
        // added before the failure are kept.
        businessModels.clear();
        try {
            JSONObject obj = new JSONObject(jStr);
            // payLoad must be a JSON array; any other type is treated as no records. For example,
            // an array of three objects gives three rows in the same order.
            if (obj.has("payLoad") && obj.get("payLoad") instanceof JSONArray) {
                JSONArray array = obj.getJSONArray("payLoad");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    BusinessModel model = new BusinessModel();
                    // The model reads its own fields from the JSON object.
                    model.populate(jsonObject);
                    businessModels.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The no-record check runs only once the adapter exists, which is after initRecyclerView.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        // An empty list shows the placeholder inside returnView, and a non-empty one hides it.
        if (businessModels != null && businessModels.isEmpty()) {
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

    final class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 12-hour clock with AM/PM, e.g. 02:30 PM, used for the time on each row.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        /**
         * Day-month-year with a 24-hour time, used in the labels of the map markers.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

        private ReportAdapter(){}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.car_ignition_item, parent, false);
            final ReportViewHolder viewHolder = new ReportViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final BusinessModel businessModel = businessModels.get(position);
            ReportViewHolder vh = (ReportViewHolder) holder;
            // A zero or negative check-in time clears the text, so a recycled row does not keep
            // the previous row's time.
            if (businessModel.getCheckInTime() > 0) {
                Date date = new Date(businessModel.getCheckInTime());
                String time = timeFormat.format(date);
                vh.timeView.setText(time);
            } else {
                vh.timeView.setText(null);
            }

            // With an empty comment, the message and the marker are cleared, as on a fresh row.
            if (!TextUtils.isEmpty(businessModel.getComment())) {
                vh.messageView.setText(businessModel.getComment());
                // "LATE" in any letter case gets a red marker, and any other non-empty comment
                // gets a dark green one.
                if (businessModel.getComment().equalsIgnoreCase("LATE")) {
                    vh.timeLine.setMarker(ContextCompat.getDrawable(mActivity,
                            R.drawable.circle_red));
                } else {
                    vh.timeLine.setMarker(ContextCompat.getDrawable(mActivity,
                            R.drawable.circle_dark_green));
                }
            } else {
                vh.messageView.setText(null);
                vh.timeLine.setMarker(null);
            }
            // Location counts as present if either coordinate is non-zero. A point at 0,0 shows
            // the location-off icon and no map.
            if (businessModel.getCheckInLatitude() != 0.0 || businessModel.getCheckInLongitude() != 0.0) {
                vh.iconView.setText(mActivity.getResources().getString(R.string.icon_location));
                // The listener captures this row's model, so tapping opens the map with two
                // points: the check-in point and the report point.
                vh.mapLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date cInDate = new Date(businessModel.getCheckInTime());
                        String cIntime = dateFormat.format(cInDate);
                        Location2 cInLocation = new Location2();
                        cInLocation.setLatitude(businessModel.getCheckInLatitude());
                        cInLocation.setLongitude(businessModel.getCheckInLongitude());
                        cInLocation.setTimeInString("Check in location at " + cIntime);

                        List<Location2> locations = new ArrayList<>();
                        locations.add(cInLocation);


                        // The second point uses the report time with the check-out coordinates; it
                        // is added even when those coordinates are 0.
                        Date cOutDate = new Date(businessModel.getReportTime());
                        String cOutTime = dateFormat.format(cOutDate);
                        Location2 cOutLocation = new Location2();
                        cOutLocation.setLatitude(businessModel.getCheckOutLatitude());
                        cOutLocation.setLongitude(businessModel.getCheckOutLongitude());
                        cOutLocation.setTimeInString("Reporting was at " + cOutTime);
                        locations.add(cOutLocation);

                        AppUtils3.showLocationsOnMap(mActivity, locations);
                    }
                });
            } else {
                vh.iconView.setText(mActivity.getResources().getString(R.string.icon_location_off));
                // The listener is removed so a recycled row cannot open the map of the model it
                // showed before.
                vh.mapLayout.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return businessModels.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it does not stay the same across reloads.
            return position;
        }

        /**
         * Caches the five child views of car_ignition_item so binding does not look them up again.
         */
        final class ReportViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView, timeView, iconView;
            TimeLineView timeLine;
            View mapLayout;

            public ReportViewHolder(View view) {
                super(view);
                messageView = view.findViewById(R.id.tvMessage);
                timeView = view.findViewById(R.id.tv_time);
                iconView = view.findViewById(R.id.tv_icon_map);
                timeLine = view.findViewById(R.id.time_marker);
                mapLayout = view.findViewById(R.id.ll_map);
            }
        }
    }
}
