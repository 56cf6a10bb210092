/*
 * Shows a vehicle's location history between two times taken from the fragment arguments: a
 * date-range header, a total distance and one row of start and end dates per trip. onCreateView
 * builds the views once, reads startTime, endTime and memberId, and calls getData, which posts
 * them behind a progress dialog. On a SUCCESS reply, checkJsonAndFillAdapter rebuilds locationLogs
 * and totalDistanceTravelled. The total label is then refreshed, and the adapter, which holds the
 * same list object, is told to redraw.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewVehicleHistoryReportFrag extends CustomFragment {

    /**
     * Kept across view recreation, so the layout is inflated and the request sent only the first
     * time onCreateView runs.
     */
    View returnView;
    AppCompatActivity mActivity;
    RecyclerView recyclerView;
    /**
     * These stay 0 when the fragment has no arguments, and are still sent in the request as 0.
     */
    long startTime, endTime,memberId=0;
    LocationLogAdapter adapter;
    TextView tv_date, tv_total_distance;
    CardView cv_total_distance;
    String date;
    /**
     * Sum of every entry's distanceValue from the last parsed reply. It is reset to 0 before each
     * parse.
     */
    int totalDistanceTravelled=0;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place. Assigning a
     * new list here would leave the adapter showing the old one.
     */
    protected ArrayList<LocationLogParent> locationLogs = new ArrayList<>();
    private Map<String, String> addressHashMap = AppUtils.createLruCache(100);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_distance_travelled_report, container, false);
            mActivity = (AppCompatActivity) getActivity();

            tv_date = returnView.findViewById(R.id.tv_date);
            tv_total_distance = returnView.findViewById(R.id.tv_total_distance);
            cv_total_distance = returnView.findViewById(R.id.cv_total_distance);
            cv_total_distance.setVisibility(View.VISIBLE);
            setHasOptionsMenu(true);
            recyclerView = returnView.findViewById(R.id.rv_dis_tra_report);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new LocationLogAdapter(locationLogs);
            recyclerView.setAdapter(adapter);
            if (getArguments() != null) {
                startTime = getArguments().getLong("startTime");
                endTime = getArguments().getLong("endTime");
                memberId = getArguments().getLong("memberId");

            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            // Both ends are formatted day-month-year, so a range within one day shows the same
            // date twice.
            tv_date.setText("Date"+":-  "+sdf.format(new Date(startTime))+" to "+sdf.format(new Date(endTime)));
            // Shows 0 at first, because the total is only filled once the reply arrives.
            tv_total_distance.setText(getResources().getString(R.string.total_distance_travelled) + ":- "+ totalDistanceTravelled);

            getData(startTime,endTime,memberId);
        }
        return returnView;
    }

    private void getData(long startTime, final long endTime, long memberId) {
        // The user can't dismiss the dialog. It is closed in the callback, or at once when there
        // is no network.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try {
                JSONObject requestObject = new JSONObject();
                // A failure while adding a field is only logged, so the request still goes out
                // with whatever fields were added before it.
                try {
                    requestObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
                    requestObject.put("startTime", startTime);
                    requestObject.put("endTime", endTime);
                    requestObject.put("memberId", memberId);
                    requestObject.put("currentVersion", 19);
                    requestObject.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiClient.getInstance(mActivity).post("https://app.tracker.example/group/get-location-history", requestObject, new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse response) {
                        // mActivity is assigned only in onCreateView. When it is null, all UI work
                        // here is skipped, including closing the dialog.
                        if (mActivity != null) {
                            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                JSONObject responseJson = null;
                                try {
                                    responseJson = new JSONObject(response.body);
                                    // The status is compared case-sensitively here, while
                                    // checkJsonAndFillAdapter ignores case, so only an exact
                                    // SUCCESS reaches the parser.
                                    if (responseJson.has("status") && responseJson.getString("status").equals("SUCCESS")) {
                                        // The body is parsed a second time inside this call. The
                                        // label and adapter updates that follow rely on it having
                                        // refilled the list and the total first.
                                        checkJsonAndFillAdapter(response.body);
                                        tv_total_distance.setText(mActivity.getResources().getString(R.string.total_distance_travelled) + ":- " + totalDistanceTravelled);
                                        notifyDataSetChanged();
                                    } else if (responseJson.has("err")) {
                                        JSONObject errorJson = responseJson.getJSONObject("err");
                                        if (errorJson.has("errorMessage")) {
                                            String errorMsg = errorJson.getString("errorMessage");
                                            AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                // A FAILURE response shows the client's message. Any other status
                                // code shows nothing, but the dialog is still dismissed below.
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                            }
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils3.showInternetAlert(mActivity);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds locationLogs and totalDistanceTravelled from a raw reply body. Both are reset
     * first, so an error status, a missing or empty payLoad, or a parse failure leaves an empty
     * list and a total of 0 rather than stale rows. Each payLoad element becomes one
     * LocationLogParent, and fields missing from an element keep the object's defaults.
     */
    protected void checkJsonAndFillAdapter(String response) {
        locationLogs.clear();
        totalDistanceTravelled=0;
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("status")) {
                String status = responseJson.getString("status");
                if (status != null && status.equalsIgnoreCase("success")) {

                    // getJSONArray throws instead of returning a non-array. A payLoad that is not
                    // an array therefore lands in the JSONException handler, leaving the list
                    // empty.
                    if (responseJson.has("payLoad") && responseJson.getJSONArray("payLoad") instanceof JSONArray) {
                        JSONArray locationHistory = responseJson.getJSONArray("payLoad");

                        if (locationHistory.length() <= 0) {
                            return;
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        boolean isToday = false;
                        String currenDateString = sdf.format(Calendar.getInstance().getTime());
                        if (currenDateString.equalsIgnoreCase(date))
                            isToday = true;

                        for (int i = 0; i < locationHistory.length(); i++) {
                            // getJSONObject throws on an element that is not an object. That ends
                            // the loop and keeps only the entries added before it.
                            JSONObject historyJson = locationHistory.getJSONObject(i);
                            LocationLogParent locationLogParent = new LocationLogParent();

                            if (historyJson.has("latitude"))
                                locationLogParent.setLatitude(historyJson.optDouble("latitude"));

                            if (historyJson.has("longitude"))
                                locationLogParent.setLongitude(historyJson.optDouble("longitude"));

                            if (historyJson.has("locationProvider"))
                                locationLogParent.setProvider(historyJson.getString("locationProvider"));

                            if (historyJson.has("startTime"))
                                locationLogParent.setStartTime(historyJson.optLong("startTime"));

                            if (historyJson.has("endTime"))
                                locationLogParent.setEndTime(historyJson.optLong("endTime"));

                            if (historyJson.has("maxSpeed"))
                                locationLogParent.setSpeed((float) historyJson.optDouble("maxSpeed"));

                            if (historyJson.has("distance")) {
                                String distance = historyJson.getString("distance");
                                locationLogParent.setDistance(distance);
                            }
                            if (historyJson.has("locationType")) {
                                locationLogParent.setLocationType(historyJson.getString("locationType"));
                            }

                            // Unlike the checks above, isNull is true both when the key is missing
                            // and when its value is JSON null, so either case skips the polyline.
                            if (!historyJson.isNull("polyLine"))
                                locationLogParent.setPolyLine(historyJson.getString("polyLine"));

                            // optInt yields 0 for a value it can't read as a number, so such an
                            // entry adds nothing to the total. Example: entries with distanceValue
                            // 1200 and 800 give a total of 2000.
                            if (historyJson.has("distanceValue")) {
                                int distanceValue = historyJson.optInt("distanceValue");
                                // the trip distance is kept in the battery level field
                                locationLogParent.setBatteryLevel(distanceValue);
                                totalDistanceTravelled=totalDistanceTravelled+distanceValue;
                            }
                            locationLogs.add(locationLogParent);
                        }

                    }
                } else if (responseJson.has("err")) {
                    JSONObject errorJson = responseJson.getJSONObject("err");
                    String msg = errorJson.getString("errorMessage");
                    // getString throws if errorMessage or errorCode is missing, which skips the
                    // toast.
                    String code = errorJson.getString("errorCode");
                    if (!TextUtils.isEmpty(msg))
                        AppUtils.showToast(mActivity, msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds each LocationLogParent to a row that shows only its start and end dates. The list it
     * holds is the fragment's locationLogs.
     */
    final class LocationLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<LocationLogParent> logs;

        public LocationLogAdapter(ArrayList<LocationLogParent> logs) {
            this.logs = logs;
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Inflates through mActivity, so rows can only be built after onCreateView has set it.
            View v = mActivity.getLayoutInflater().inflate(R.layout.item_view_vehicle_history_report, parent, false);
            return new HistoryItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            final LocationLogParent location = logs.get(i);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            SimpleDateFormat stdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);


            final HistoryItemViewHolder viewHolder = (HistoryItemViewHolder) holder;
            // Dates carry no time of day, so two trips on the same day produce identical rows.
            viewHolder.startDateView.setText(getResources().getString(R.string.start_date_) + " " + sdf.format(new Date(location.getStartTime())));
            viewHolder.endDateView.setText(getResources().getString(R.string.end_date_) + " " + sdf.format(new Date(location.getEndTime())));

        }

        final class HistoryItemViewHolder extends RecyclerView.ViewHolder {
            TextView startDateView, endDateView;

            public HistoryItemViewHolder(View itemView) {
                super(itemView);
                startDateView = itemView.findViewById(R.id.tv_start_date);
                endDateView = itemView.findViewById(R.id.tv_end_date);
            }
        }
    }
}
