/*
 * Shows a line chart of temperature readings, one line per device, for a vehicle picked from a
 * spinner over a date range chosen in a child date-selection fragment. onCreateView takes the
 * vehicle list from the arguments, or fetches it when the list is empty, then binds the spinner.
 * Picking a vehicle gives the date selector a Recorder. When the selector calls save, the range is
 * stored and a report request is posted. A successful reply refills deviceList through
 * checkAndFillFuelData, and initGraph then rebuilds the chart, using the stored startTime to place
 * each reading. The options menu opens a report or edit screen in CommonActivity and hands it the
 * same vehicle list.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.DeviceNameModel;
import com.daltano.app.senior.model.TemperatureReportModel;
import com.daltano.app.senior.model.VehicleModel;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.daltano.app.views.marker.ChartMarkerView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTemperatureFrag extends CustomFragment {
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Spinner source, read live by the adapter; replaced by the fragment arguments, appended to by
     * getVehicleList, and passed on to the report screen.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    AppCompatSpinner spinner;
    BaseAdapter SpinnerAdapter;
    private LineChart chart;
    private ProgressDialog mDialog;
    XAxis xAxis;
    YAxis yAxis;
    /**
     * Range last received from the date selector; initGraph measures each reading's day offset
     * from startTime, so it must be set before the chart is built.
     */
    long startTime;
    long endTime;
    String currDate;
    /**
     * Devices from the latest successful report; each becomes one chart line.
     */
    ArrayList<DeviceNameModel> deviceList=new ArrayList<>();
    private final int[] colors = new int[] {
            ColorTemplate.VORDIPLOM_COLORS[0],
            ColorTemplate.VORDIPLOM_COLORS[1],
            ColorTemplate.VORDIPLOM_COLORS[2]
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        returnView = inflater.inflate(R.layout.view_temperature_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        // A list in the arguments replaces the default empty one; a missing key yields null, which
        // skips the fetch below.
        if (getArguments() != null) {
            vehicleList = (ArrayList<VehicleModel>) getArguments().get("vehicleList");
        }
        // Fetches only when a list exists and is empty, so a list passed in avoids the server
        // round trip.
        if (vehicleList != null && vehicleList.isEmpty()) {
            getVehicleList();
        }
        // The spinner is bound even while the fetch is pending; the fetch callback calls
        // notifyDataSetChanged on the same adapter once rows arrive.
        initSpinner(returnView);
        setHasOptionsMenu(true);

        return returnView;
    }

    private void initSpinner(View view) {
        spinner = view.findViewById(R.id.spinner_door_status_report);
         // The adapter reads vehicleList on every call instead of copying it, so appending rows
         // and notifying is enough to refresh the spinner.
         SpinnerAdapter= new BaseAdapter() {
            @Override
            public int getCount() {
                return vehicleList.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Reuses the recycled row view and inflates a new one only when none is offered.
                if (view == null) {
                    LayoutInflater inflter = (LayoutInflater) mActivity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    view = inflter.inflate(R.layout.large_textview_item, viewGroup, false);
                }
                TextView names = view.findViewById(R.id.tv_item);
                names.setGravity(Gravity.CENTER);
                names.setText(vehicleList.get(i).getVehicleNo());
                return view;
            }
        };
        spinner.setAdapter(SpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                // Each selection builds a new recorder bound to that position, so later date
                // changes request data for the vehicle picked most recently; only save does work,
                // and write and read are empty.
                Recorder recorder = new Recorder() {
                    @Override
                    public void save(String currDateVal, long startTimeVal, long endTimeVal) {
                        currDate = currDateVal;
                        startTime = startTimeVal;
                        endTime = endTimeVal;
                        // The range fields are assigned before the request, so the reply's
                        // initGraph computes day offsets from this same startTime.
                        getTemperatureDataFromServer(mActivity,vehicleList.get(position).getVehicleNo(),vehicleList.get(position).getParentId(),startTimeVal,endTimeVal);
                    }

                    @Override
                    public void write(String data) {

                    }

                    @Override
                    public Long read() {
                        return null;
                    }
                };

                ((DateSelectionFragment) getChildFragmentManager().findFragmentById(R.id.frag_dateselection))
                        .setDateChangeCallback(recorder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Runs after every successful report, reapplying the axis setup and replacing the chart data
     * with lines built from deviceList.
     */
    private void initGraph() {
        chart = returnView.findViewById(R.id.chart);
        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setText(getResources().getString(R.string.copyright_symbol)+" "+getResources().getString(R.string.organization_name));

        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);

        // The marker view is tied to the chart so a touched point can show its value.
        ChartMarkerView mv = new ChartMarkerView(mActivity, R.layout.custom_marker);
        mv.setChartView(chart);
        chart.setMarker(mv);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);
        yAxis = chart.getAxisLeft();
        // Only the left axis is drawn, so temperatures appear on one scale.
        chart.getAxisRight().setEnabled(false);
        yAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.enableGridDashedLine(7f, 7f, 0f);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(255, 0, 0));
        xAxis.setCenterAxisLabels(true);
        // One formatter is created per build, fixed to the same zone used to compute x values, and
        // captured by the axis label formatter below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        // x values are minutes since the first day's midnight; shown as clock time
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                long millis = TimeUnit.MINUTES.toMillis((long) value);
                // This rebuilds a clock label by adding the value as minutes to today's midnight.
                // For example, 875 gives "02:35 PM". Midnight is taken in Asia/Calcutta, the
                // same zone the formatter prints in.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.MINUTE, (int) value);

                Date date = new Date(c.getTimeInMillis());
                return dateFormat.format(date);
            }
        });
        // A device with a null or empty reading list still gets a data set with no entries, so it
        // still gets its own colour in the chart.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (final DeviceNameModel device: deviceList) {
            ArrayList<Entry> deviceEntires=new ArrayList<>();
            List<TemperatureReportModel> temperatureReportModels= device.getTemperatureReportModels();
            if(temperatureReportModels!=null&&!temperatureReportModels.isEmpty()){
               for(int j=0;j<temperatureReportModels.size();j++){
                   TemperatureReportModel temperatureReportModel=temperatureReportModels.get(j);
                   // Despite the variable name, this is each reading's temperature; every reading
                   // becomes one point.
                   double maxTemp=temperatureReportModel.getTemperature();
                   Logger.log("MaxTemp--------------------------->", (float) maxTemp);
                   Calendar c = Calendar.getInstance();
                   c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                   c.setTimeInMillis(temperatureReportModel.getStartTime());
                   // The x value is minutes since midnight in Asia/Calcutta of the range's first
                   // day, so 14:35 becomes 14*60+35 = 875, and 00:30 of the next day 1470.
                   long zoneOffset = c.get(Calendar.ZONE_OFFSET);
                   // Adding the zone offset before toDays moves day boundaries to local midnight
                   // rather than UTC midnight. For example, 00:30 local at +5:30 is 19:00 UTC of
                   // the previous day, so without the offset that reading would be counted one day
                   // early.
                   Integer originTime = c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE)
                           + 1440 * (int) (TimeUnit.MILLISECONDS.toDays(c.getTimeInMillis() + zoneOffset) - TimeUnit.MILLISECONDS.toDays(startTime + zoneOffset));
                   Logger.flush("ViewTemperatureFrag");
                   // The integer minute count becomes the float x, and the reading becomes y.
                   deviceEntires.add(new Entry(originTime, (float) maxTemp));
               }
            }
            LineDataSet dataSet = new LineDataSet(deviceEntires, device.getDeviceName());
            dataSet.setLineWidth(2.5f);
            dataSet.setCircleRadius(4.0f);
            dataSet.setDrawValues(false);
            // Line and circles both use the first colour of the device's colour pair, so a device
            // keeps one colour across both.
            dataSet.setColors(new int[] { device.getColorCombo().getFirst() });
            dataSet.setCircleColors(new int[] { device.getColorCombo().getFirst() });
            dataSets.add(dataSet);
        }


        // setData replaces any earlier lines, and invalidate forces a redraw with them.
        LineData data = new LineData(dataSets);
        chart.setData(data);
        chart.invalidate();

    }

    public void getVehicleList() {
        // Posts the stored parentId, parses each payload object into a VehicleModel and appends it
        // to the list without clearing it first.
        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject jsonbody=new JSONObject();
        try {
            jsonbody.put("parentId",ChildPreferences.getInstance(mActivity).getParentId());
        }catch (JSONException e){
            e.printStackTrace();
        }
        apiClient.post("https://app.tracking.example/vehicle/view/all", jsonbody,new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // A reply that arrives while mActivity is null is ignored.
                if (mActivity != null) {

                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject body = new JSONObject(response.body);
                                // The status match is case-insensitive here, unlike the exact
                                // match in the report request.
                                if (body.has("status") && body.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    if(body.has("payLoad")){
                                        JSONArray payLoad =body.getJSONArray("payLoad");
                                        for(int i=0;i<payLoad.length();i++) {
                                            JSONObject jsonObject=payLoad.getJSONObject(i);
                                            VehicleModel vehicleModel=VehicleModel.fromJson(jsonObject);
                                            vehicleList.add(vehicleModel);
                                        }
                                        // Notifies once, after all rows are appended, so the
                                        // spinner redraws a single time.
                                        SpinnerAdapter.notifyDataSetChanged();
                                    }

                                } else if (body.has("err")) {
                                    JSONObject errJsonObject = body.getJSONObject("err");
                                    String errorMessage = errJsonObject.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        // FAILURE shows the client's own message; a null response or any other
                        // status falls through to the generic server error text.
                        Toast.makeText(mActivity,response.message,Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * When offline, shows a retry prompt whose start repeats this call with the same arguments and
     * whose stop finishes the host activity. When online, shows a non-cancelable progress dialog
     * and posts vehicleNo, parentId, startTime and endTime.
     */
    public void getTemperatureDataFromServer(final AppCompatActivity activity, String vehicleNo, long parentId, long startTime, long endTime) {
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getTemperatureDataFromServer(activity,vehicleNo,parentId,startTime,endTime);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(mActivity);
        // Kept in a field so onDestroy can close it if the fragment goes away before the reply.
        mDialog = dialog;
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();
        dialog.setCancelable(false);
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("vehicleNo",vehicleNo);
            jsonObject.put("parentId",parentId);
            jsonObject.put("startTime",startTime);
            jsonObject.put("endTime",endTime);
        }catch (JSONException e){
            e.printStackTrace();
        }
        ApiClient apiClient = ApiClient.getInstance(activity);
        apiClient.post("https://app.tracking.example/temperature/report/view", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
               // A reply after the screen is left has nothing to draw; onDestroy closed the dialog.
               if (!isAdded()) {
                   return;
               }
               if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject body = new JSONObject(response.body);

                        if (body.has("status") && body.getString("status").equals("SUCCESS")) {
                            // The body is parsed again inside checkAndFillFuelData; deviceList
                            // must be filled before initGraph reads it.
                            checkAndFillFuelData(new JSONObject(response.body));
                            // Refreshes the spinner adapter only; the chart is redrawn by
                            // initGraph.
                            notifyDataSetChanged();
                            initGraph();
                        } else if (body.has("err")) {
                            JSONObject errJsonObject = body.getJSONObject("err");
                            String errorMessage;
                            // An error object without errorMessage shows nothing to the user.
                            if (errJsonObject.has("errorMessage")) {
                                errorMessage = errJsonObject.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();

                    if (mActivity == null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                // Reached on every status branch, including after a caught JSONException, so the
                // loading dialog closes once the reply is handled.
                if(null!=dialog && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing from an unfinished request so it does not outlive the
        // fragment.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super, so these items are added to whatever menu the base
        // class builds.
        inflater.inflate(R.menu.temp_door_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items open the same screen and differ only in the isEdit flag and the title.
        if(item.getItemId()== R.id.item_tabular_report){
            gotoViewTemperatureTabulerReportFrag(false,getResources().getString(R.string.tabular_report));
            return true;
        }else if(item.getItemId()== R.id.item_edit_device){
            gotoViewTemperatureTabulerReportFrag(true,getResources().getString(R.string.edit_device));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void gotoViewTemperatureTabulerReportFrag(boolean isEdit,String title) {
        Intent it = new Intent(mActivity, CommonActivity.class);
        // Names the target fragment by its simple class name and passes the current vehicleList
        // along with the title and edit flag.
        it.putExtra("frag_name", ViewTemperatureTabulerReportFeag.class.getSimpleName());
        it.putExtra("title",title);
        it.putExtra("isEdit",isEdit);
        it.putExtra("vehicleList", vehicleList);
        startActivity(it);
    }
    private void checkAndFillFuelData(JSONObject body) {
        // Clearing first makes each reply replace the previous devices. A JSONException partway
        // through leaves the rows parsed so far, and a non-SUCCESS body leaves the list empty.
        deviceList.clear();
        try {
            if (body.has("status") && body.getString("status").equals("SUCCESS")) {

                if (body.has("payLoad")) {
                    JSONArray payLoad = body.getJSONArray("payLoad");
                    for (int i = 0; i < payLoad.length(); i++) {
                        JSONObject jsonObject = payLoad.getJSONObject(i);
                        DeviceNameModel tempData = DeviceNameModel.fromJson(jsonObject);
                        deviceList.add(tempData);
                    }
                     }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyDataSetChanged() {
        // Guards against a call before initSpinner has created the adapter.
        if (SpinnerAdapter != null) {
            SpinnerAdapter.notifyDataSetChanged();
        }
    }



}
