/*
 * Shows a grid of report cards and launches a chosen vehicle report inside CommonActivity for a
 * date range picked on screen, which starts at the last seven calendar days. onCreateView builds
 * the view, the card click listeners and the DateRangePicker once, and keeps that view for later
 * calls. onResume loads the parent's vehicles from the server into vehicleList while it is still
 * empty. Each report launcher reads the picker's current range at click time and sends it,
 * together with that shared vehicleList, as Intent extras.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.model.VehicleModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReportFrag extends CustomFragment{

    AppCompatActivity mActivity;
    /**
     * Click targets, one card per report; onClick tells them apart only by view id.
     */
    CardView cv_download_distance_travelled, cv_download_analytics_report, cv_open_popup_driver_history, cv_overspeed_report,
            cv_Temperature_Report, cv_Door_Report;
    /**
     * Default picker range: midnight six days back to the last millisecond of today.
     */
    long backsevenstartDate,backsevenendDate;
    DateRangePicker dateRange;
    Recorder dateChangeCallback;
    View returnView;
    String currDate;
    /**
     * Filled by getVehicleList and passed to every report except the vehicle-details one; a card
     * tapped before the fetch returns sends an empty list.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    boolean hasVehicle = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a repeat call returns the same view and does not attach
        // listeners or build a new picker again.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.vehicle_download_report, container, false);
            mActivity = (AppCompatActivity)getActivity();
            cv_download_distance_travelled = returnView.findViewById(R.id.cv_download_distance_travelled);
            cv_download_analytics_report = returnView.findViewById(R.id.cv_download_analytics_report);
            cv_open_popup_driver_history = returnView.findViewById(R.id.cv_open_popup_driver_history);
            cv_overspeed_report = returnView.findViewById(R.id.cv_overspeed_report);
            cv_Temperature_Report = returnView.findViewById(R.id.cv_Temperature_Report);
            cv_Door_Report = returnView.findViewById(R.id.cv_Door_Report);
            cv_download_distance_travelled.setOnClickListener(this);
            cv_download_analytics_report.setOnClickListener(this);
            cv_open_popup_driver_history.setOnClickListener(this);
            cv_overspeed_report.setOnClickListener(this);
            cv_Temperature_Report.setOnClickListener(this);
            cv_Door_Report.setOnClickListener(this);
            // Only save does anything here: it keeps the key of the newly picked range.
            dateChangeCallback = new Recorder() {
                @Override
                public void write(String key) {

                }

                @Override
                public void save(String key, long startTime, long endTime) {
                    currDate = key;
                }

                @Override
                public Long read() {
                    return null;
                }
            };
            // Start is today's date at 00:00:00.000 moved back six days; for a today of the 10th
            // it is the 4th at midnight, so with the end below the range covers seven whole days,
            // the 4th through the 10th.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            today.add(Calendar.DATE, -6);
            backsevenstartDate = today.getTimeInMillis();
            // End is today at 23:59:59.999, the last millisecond of the current day, so events
            // from later today fall inside the range.
            Calendar todayendDate = Calendar.getInstance();
            todayendDate.set(Calendar.HOUR_OF_DAY, 23);
            todayendDate.set(Calendar.MINUTE, 59);
            todayendDate.set(Calendar.SECOND, 59);
            todayendDate.set(Calendar.MILLISECOND, 999);
            backsevenendDate = todayendDate.getTimeInMillis();
            // The picker takes its views from returnView and its dialogs from the child fragment
            // manager, so it must be built after inflation.
            dateRange = new DateRangePicker(returnView,getChildFragmentManager());
            dateRange.setRange(backsevenstartDate, backsevenendDate);
            dateRange.setRangeListener(dateChangeCallback);
            new LinearLayoutManager(mActivity).setOrientation(LinearLayoutManager.VERTICAL);
        }
        return returnView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cv_download_distance_travelled) {
            distanceTravelledReport();
        }else if (v.getId() == R.id.cv_download_analytics_report) {
            // The range is read from the picker at click time, so it reflects the user's latest
            // choice rather than the defaults.
            long startTime = dateRange.getFromMillis();
            long endTime = dateRange.getToMillis();
            long diffrent = AppUtils.daysBetween(new Date(startTime), new Date(endTime));
            // Only the analytics report is limited by range length: a day difference above 6 shows
            // a message and nothing is launched.
            if (diffrent <= 6) {
                viewAnalyticsReport();
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.analytics_report_vallidation), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.cv_open_popup_driver_history)
            goToVehicleDetailsFrag("VEHICLE", "Vehicle");
        else if (v.getId() == R.id.cv_overspeed_report)
            viewOverSpeedReport();
        else if (v.getId() == R.id.cv_Temperature_Report)
            viewTempReport();
        else if (v.getId() == R.id.cv_Door_Report)
            viewDoorReport();
    }

    /**
     * Posts the stored parentId and, on a successful answer, replaces vehicleList with the entries
     * in payLoad.
     */
    public void getVehicleList(){
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject data = new JSONObject();
        try {
            // If the put fails, the exception is only printed and the request is still sent with
            // an empty object.
            data.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://app.tracker.example/vehicle/view/all", data, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // The reply can arrive after the fragment has lost its activity; with no activity
                // the whole reply is ignored.
                if (mActivity!=null) {
                    // status code 100 means success, -100 a connection error
                    if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS) {
                        // A FAILURE status shows the server's own message; a null response or any
                        // other non-success status shows the generic server error text.
                        if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE){
                           Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        }else
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();

                        return;
                    }
                    if (response.body != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body);

                            // The status check ignores case, so "success" and "Success" are
                            // accepted too.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                JSONArray payload = null;
                                if (jsonObject.has("payLoad")) {
                                    payload = jsonObject.getJSONArray("payLoad");
                                    // The list is cleared only when payLoad is present; a success
                                    // without payLoad leaves the old entries in place.
                                    vehicleList.clear();
                                    for (int i = 0; i < payload.length(); i++) {
                                        // If one entry fails to parse, the JSONException ends the
                                        // loop and the list keeps only the entries before it.
                                        VehicleModel vehicleDynamoDBEntry = VehicleModel.fromJson(payload.getJSONObject(i));
                                        // Entries replace whatever an earlier response put in
                                        // the list.
                                        vehicleList.add(vehicleDynamoDBEntry);
                                    }
                                }
                            }else if (jsonObject.has("err")){
                                JSONObject err = jsonObject.getJSONObject("err");
                                // An err object without errorMessage throws, is caught below and
                                // shows no message.
                                String errMsg = err.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void distanceTravelledReport(){
        // Opens CommonActivity, which gets the fragment to show by its simple class name in
        // frag_name.
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewDistanceTravelledReportFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.distance_travelled_report));
        intent.putExtra("startTime", dateRange.getFromMillis());
        intent.putExtra("endTime", dateRange.getToMillis());
        // An ArrayList goes through the Serializable overload of putExtra, so each VehicleModel in
        // it must be serializable or launching fails.
        intent.putExtra("vehicleList",vehicleList);
        // Request code 688 is used only by this report; the other four fragment-launched reports
        // all use 690.
        startActivityForResult(intent, 688);
    }

    private void viewOverSpeedReport(){
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", OverSpeedReportFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.overspeed_report));
        intent.putExtra("startTime", dateRange.getFromMillis());
        intent.putExtra("endTime", dateRange.getToMillis());
        intent.putExtra("vehicleList",vehicleList);
        startActivityForResult(intent, 690);
    }

    private void viewTempReport(){
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewTemperatureFrag.class.getSimpleName());
        // The title is a fixed English string here, unlike the reports that take theirs from
        // resources.
        intent.putExtra("title", "Temperature Report");
        intent.putExtra("startTime", dateRange.getFromMillis());
        intent.putExtra("endTime", dateRange.getToMillis());
        intent.putExtra("vehicleList",vehicleList);
        startActivityForResult(intent, 690);
    }

    private void viewDoorReport(){
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", DoorStatusReportFrag.class.getSimpleName());
        intent.putExtra("title", "Door Report");
        intent.putExtra("startTime", dateRange.getFromMillis());
        intent.putExtra("endTime", dateRange.getToMillis());
        intent.putExtra("vehicleList",vehicleList);
        startActivityForResult(intent, 690);
    }

    private void viewAnalyticsReport(){
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewVehicleAnalyticsFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.analytics_report));
        intent.putExtra("startTime", dateRange.getFromMillis());
        intent.putExtra("endTime", dateRange.getToMillis());
        intent.putExtra("vehicleList",vehicleList);
        startActivityForResult(intent, 690);
    }

    private void goToVehicleDetailsFrag(String type, String titleText) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleDetailsFrag.class.getSimpleName());
        intent.putExtra("title", titleText);
        // isFromReport and type tell the vehicle-details screen it was opened from this report
        // grid.
        intent.putExtra("isFromReport", true);
        intent.putExtra("type", type);
        // Started from the activity rather than the fragment, so its result goes to the activity's
        // onActivityResult and not to this fragment.
        mActivity.startActivityForResult(intent, 687);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs again on each resume until at least one vehicle has loaded; a parent with
        // no vehicles triggers a new request on every resume.
        if (vehicleList.isEmpty())
            getVehicleList();
    }
}
