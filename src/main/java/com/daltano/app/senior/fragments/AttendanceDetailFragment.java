/*
 * Shows one member's attendance records, each with check-in and check-out time and location, for a
 * date range chosen in a DateRangePicker. onCreateView builds the view once, creates the picker
 * from the startTime and endTime arguments when both are non-zero, and loads data; each save from
 * the picker stores its date string and loads again. getData posts parentId with the picker's
 * range, refills businessModels from payLoad and refreshes the RecyclerView, showing the no-record
 * layout when the result is empty. A load is skipped when its date string matches the one loaded
 * last.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetailFragment extends CustomFragment {
    /**
     * Cached across onCreateView calls, so a recreated view keeps its picker and loaded list and
     * starts no new load.
     */
    View returnView;
    AppCompatActivity mActivity;
    DateRangePicker dateRange;
    Recorder dateChangeCallback;
    /**
     * Date string from the picker's last save; null until the first save.
     */
    String currentDate;
    long parId;
    ArrayList<BusinessModel> businessModels;
    CardAdapter cardAdapter;
    /**
     * Date string of the last load started; getData compares currentDate against it.
     */
    private String loadedDateString = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.attendance_report_detail, container, false);
            mActivity = (AppCompatActivity) getActivity();
            long startTime = 0, endTime = 0;
            if (getArguments() != null) {
                // Without arguments parId and both times stay 0.
                parId = getArguments().getLong("parentId");
                startTime = getArguments().getLong("startTime");
                endTime = getArguments().getLong("endTime");
            }

            // The picker reports through this callback: write shows its message as a long toast,
            // and save stores the date string and reloads.
            dateChangeCallback = new Recorder() {
                @Override
                public Long read() {
                    return null;
                }

                @Override
                public void write(String message) {
                    AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
                }

                @Override
                public void save(String dateString, long fromMillis, long toMillis) {
                    currentDate = dateString;
                    getData();
                }
            };
            // Either time being 0, including missing arguments, uses the picker constructor that
            // takes no range.
            if (startTime == 0 || endTime == 0) {
                dateRange = new DateRangePicker(returnView, getChildFragmentManager());
            } else {
                dateRange = new DateRangePicker(returnView, startTime, endTime, getChildFragmentManager());
            }
            dateRange.setRangeListener(dateChangeCallback);
            initRecyclerView(returnView);
            getData();
        }
        return returnView;
    }

    private void initRecyclerView(View view) {
        if (businessModels == null) {
            businessModels = new ArrayList<>();
        }
        RecyclerView mRecyclerView = view.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        cardAdapter = new CardAdapter(businessModels);
        mRecyclerView.setAdapter(cardAdapter);
    }


    /**
     * Skips the request only when loadedDateString is non-empty and equals currentDate, ignoring
     * case. The first call runs with both null, and the first picker save also loads, since
     * loadedDateString is still null then.
     */
    public void getData() {
        if (!TextUtils.isEmpty(loadedDateString) && loadedDateString.equalsIgnoreCase(currentDate)) {
            return;
        } else {
            // Recorded before the request is sent, whatever the request's outcome.
            loadedDateString = currentDate;
        }
        // A new dialog per load, captured by this load's reply handler, which dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", parId);
            jsonObject.put("startTime", dateRange.getFromMillis());
            jsonObject.put("endTime", dateRange.getToMillis());
            jsonObject.put("type", "Attendance");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // implementing listener
        apiClient.post("https://app.tracking.example/attendance-or-metting-report-memberwise", jsonObject, apiResponse -> {
            // After onDestroy mActivity is null, so a late reply is dropped.
            if (mActivity != null) {
                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (apiResponse.body != null) {
                        // The list is filled before the dialog closes and the view and no-record
                        // layout refresh.
                        checkJsonAndFillAdapter(apiResponse.body);
                        progressDialog.dismiss();
                        notifyDataSetChanged();
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    // A failure status shows the server's message; any other status or a null
                    // response shows the generic one.
                    Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Empties businessModels first so records of the previous range never remain, then turns each
     * payLoad object into one BusinessModel. A JSON error stops the loop and keeps the records
     * parsed so far; a body without payLoad leaves the list empty.
     */
    private void checkJsonAndFillAdapter(String json) {
        businessModels.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("payLoad")) {
                JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    BusinessModel businessModel = new BusinessModel();
                    businessModel.populate(jsonObj);
                    businessModels.add(businessModel);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Refreshes the adapter and then the no-record layout; does nothing before initRecyclerView
     * has created cardAdapter.
     */
    private void notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * The no-record layout is shown only for an empty list and hidden otherwise.
     */
    private void checkAndHandleNoRecordException() {
        View no_record_view = returnView.findViewById(R.id.layout_no_record_found);
        if (businessModels != null && businessModels.isEmpty()) {
            no_record_view.setVisibility(View.VISIBLE);
        } else {
            no_record_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mActivity = null;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Adapter over the same businessModels instance the fragment clears and refills, so notifying
     * it is enough to show new data.
     */
    final class CardAdapter extends RecyclerView.Adapter {
        private ArrayList<BusinessModel> items;


        public class MyViewHolder extends RecyclerView.ViewHolder {

            View startLocView, endLocView;
            public TextView startTimeView;
            public TextView endTimeView;
            TextView startMapIcon;
            TextView endMapIcon;

            public MyViewHolder(View view) {
                super(view);
                startLocView = view.findViewById(R.id.ll_start_loc);
                endLocView = view.findViewById(R.id.ll_end_loc);
                startTimeView = view.findViewById(R.id.tv_time_start);
                endTimeView = view.findViewById(R.id.tv_time_end);
                startMapIcon = view.findViewById(R.id.tv_map_start_loc);
                endMapIcon = view.findViewById(R.id.tv_map_end_loc);
            }
        }

        public CardAdapter(ArrayList<BusinessModel> data) {
            this.items = data;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_attendance_detail, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final BusinessModel businessModel = items.get(position);

            // A time of zero or less (no check-out yet) leaves the view empty.
            if (businessModel.getCheckInTime() > 0) {
                // Formats in the device's default time zone as day-month-year hours:minutes;
                // Locale.US keeps digits and separators the same whatever the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                myViewHolder.startTimeView.setText(sdf.format(new Date(businessModel.getCheckInTime())));
            } else {
                myViewHolder.startTimeView.setText(null);
            }

            if (businessModel.getCheckOutTime() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                myViewHolder.endTimeView.setText(sdf.format(new Date(businessModel.getCheckOutTime())));
            } else {
                myViewHolder.endTimeView.setText(null);
            }
            // A location counts as present only if latitude or longitude is non-zero. A point
            // with both values at zero shows the off icon.
            if (businessModel.getCheckInLatitude() != 0 || businessModel.getCheckInLongitude() != 0) {
                myViewHolder.startMapIcon.setText(mActivity.getResources().getString(R.string.icon_location));
                // Opens the check-in point on a map, labelled with the formatted check-in time.
                myViewHolder.startLocView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils3.showLocationOnMap(mActivity, businessModel.getCheckInLatitude(), businessModel.getCheckInLongitude(), myViewHolder.startTimeView.getText().toString());
                    }
                });
            } else {
                myViewHolder.startMapIcon.setText(mActivity.getResources().getString(R.string.icon_location_off));
                // Cleared so a recycled holder doesn't keep the click of a record bound to it
                // earlier.
                myViewHolder.startLocView.setOnClickListener(null);
            }
            if (businessModel.getCheckOutLatitude() != 0 || businessModel.getCheckOutLongitude() != 0) {
                myViewHolder.endMapIcon.setText(mActivity.getResources().getString(R.string.icon_location));
                // Opens the check-out point on a map, labelled with the formatted check-out time,
                // which is empty when that time is 0.
                myViewHolder.endLocView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils3.showLocationOnMap(mActivity, businessModel.getCheckOutLatitude(), businessModel.getCheckOutLongitude(), myViewHolder.endTimeView.getText().toString());
                    }
                });

            } else {
                myViewHolder.endMapIcon.setText(mActivity.getResources().getString(R.string.icon_location_off));
                // Cleared for the same reason as the check-in click above.
                myViewHolder.endLocView.setOnClickListener(null);
            }

        }
    }
}
