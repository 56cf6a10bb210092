/*
 * Shows a fuel gauge card for each vehicle passed in through the fragment arguments, and links to
 * fuel drainage and summary reports. On first view creation it reads the vehicle list, builds the
 * recycler view and requests current fuel levels for the vehicles' ids. The reply is parsed into
 * fuelDashboardModel, the list the adapter shares; the adapter is then refreshed and the no-record
 * layout toggled. Without network, a retry dialog either repeats the request or closes the host
 * activity. The options menu opens either report screen and hands it the same vehicle list.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cardiomood.android.controls.gauge.SpeedometerGauge;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.FuelDashboardModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelDashboardFrag extends Fragment {

    View returnView;
    AppCompatActivity mActivity;
    RecyclerView recyclerView;
    FuelAdapter adapter;
    ArrayList<FuelDashboardModel> fuelDashboardModel = new ArrayList<>();
    /**
     * Vehicles read from the arguments key fuelDashboard; used to build the request body and
     * passed on unchanged to both report screens.
     */
    ArrayList<VehicleMember> groupMembers = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once per fragment instance; later calls return the cached view without sending
        // another request.
        if (returnView == null) {

            returnView = inflater.inflate(R.layout.fragment_fuel_dashboard, container, false);
            mActivity = (AppCompatActivity) getActivity();
            initRecyclerView(returnView);
            setHasOptionsMenu(true);
            // Arguments must exist and hold a serializable list under this key; the raw cast does
            // not check element types.
            groupMembers = (ArrayList) getArguments().getSerializable("fuelDashboard");
            getFuelDataFromServer(mActivity);
            // If the reply has not arrived by this point the list is still empty, so the no-record
            // layout shows until the callback refreshes it.
            notifyDataSetChanged();
        }


        return returnView;
    }

    public void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvfueldashboard);
        adapter = new FuelAdapter(fuelDashboardModel);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Builds the request's vehicle array from each member's getParentId in list order; an empty
     * group gives an empty array.
     */
    private JSONArray vehicleList() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < groupMembers.size(); i++) {
            jsonArray.put(groupMembers.get(i).getParentId());
        }
        return jsonArray;
    }

    public void getFuelDataFromServer(final AppCompatActivity activity) {
        final ProgressDialog progressDialog;
        // The dialog is shown before the connectivity check and is dismissed on each branch below,
        // including the no-network path.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        progressDialog.setCancelable(false);
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            progressDialog.dismiss();

            // start re-runs this whole method, with a new dialog and a fresh connectivity check;
            // stop closes the host activity.
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getFuelDataFromServer(activity);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // If building the array throws, the error is only logged and the request goes out
            // without a vehicleList key.
            jsonObject.put("vehicleList", vehicleList());

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        ApiClient client = ApiClient.getInstance(activity);
        client.post("https://server.example/fuel-sensor/current-level", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {

                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body);

                        // The status must equal SUCCESS exactly, case included; the body is parsed
                        // a second time for checkAndFillFuelData, which repeats the status test
                        // before reading payLoad.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("SUCCESS")) {
                            JSONObject answer = new JSONObject(response.body);
                            checkAndFillFuelData(answer);
                            notifyDataSetChanged();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } else {
                            if (jsonObject.has("err")) {
                                JSONObject errorObject = jsonObject.getJSONObject("err");
                                // Any error object in the reply hides the options menu, so neither
                                // report screen can be opened from here afterwards.
                                setHasOptionsMenu(false);
                                if (errorObject.has("errorMessage")) {
                                    String errorMessage = errorObject.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    progressDialog.dismiss();
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                    // The host activity is closed here only when mActivity is null.
                    if (mActivity == null) getActivity().finish();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        });

    }

    /**
     * The parameter holds the whole reply object, not an array. Each payLoad entry adds one model
     * to the shared list, which is never cleared here, and a parse error stops the loop and keeps
     * the entries added so far.
     */
    private void checkAndFillFuelData(JSONObject jsonArray) {

        try {
            if (jsonArray.has("status") && jsonArray.getString("status").equals("SUCCESS")) {
                if (jsonArray.has("payLoad")) {
                    JSONArray tanks = jsonArray.getJSONArray("payLoad");
                    for (int i = 0; i < tanks.length(); i++) {
                        FuelDashboardModel tankModel = new FuelDashboardModel();
                        JSONObject jsonObject = tanks.getJSONObject(i);

                        // org.json's getString turns a JSON null into the text null, so that text
                        // is treated the same as a missing key here and below.
                        if (jsonObject.has("firstName") && !jsonObject.getString("firstName").equalsIgnoreCase("null")) {
                            tankModel.vehicleName = jsonObject.getString("firstName");
                        }
                        if (jsonObject.has("data")) {
                            JSONObject tankJson = jsonObject.getJSONObject("data");

                            // seconds to milliseconds
                            if (tankJson.has("lastDataDate") && !tankJson.getString("lastDataDate").equalsIgnoreCase("null")) {
                                tankModel.time = tankJson.getLong("lastDataDate") * 1000;
                            }
                            // A missing or null maxFuel falls back to 350, so the gauge still gets
                            // a scale.
                            if (tankJson.has("maxFuel") && !tankJson.getString("maxFuel").equalsIgnoreCase("null")) {
                                tankModel.maxFuelValue = tankJson.getInt("maxFuel");
                            } else {
                                tankModel.maxFuelValue = 350;
                            }
                            if (tankJson.has("currentFuel") && !tankJson.getString("currentFuel").equalsIgnoreCase("null")) {
                                tankModel.fuelValue = tankJson.getDouble("currentFuel");
                            }
                            if (tankJson.has("currentSpeed") && !tankJson.getString("currentSpeed").equalsIgnoreCase("null")) {
                                tankModel.vehicleSpeed = tankJson.getInt("currentSpeed");
                            }

                        }
                        fuelDashboardModel.add(tankModel);
                    }
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * The title text is set on every check; an empty list shows the layout and any other size
     * hides it.
     */
    private void checkAndHandleNoRecordException() {
        View layout = returnView.findViewById(R.id.layout_no_record_found);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        tv_title.setText("No Fuel Sensor Found");
        if (fuelDashboardModel != null && fuelDashboardModel.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fuel_report_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each report item is handled here and returns true; other items go to the superclass.
        if (item.getItemId() == R.id.item_drainage_report) {
            gotoFuelDrainageReport();
            return true;
        } else if (item.getItemId() == R.id.item_summary_report) {
            gotoFuelSummaryReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both report screens open in CommonActivity, with the fragment named by frag_name and the
     * vehicle list under a report-specific key.
     */
    private void gotoFuelDrainageReport() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", FuelDrainageReportFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.drainage_report));
        intent.putExtra("fuelDrainageReport", groupMembers);
        startActivity(intent);
    }

    private void gotoFuelSummaryReport() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", FuelSummaryReportFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.summary_report));
        intent.putExtra("fuelSummaryReport", groupMembers);

        startActivity(intent);
    }

    /**
     * Holds the same list object the fragment fills, so an append followed by notifyDataSetChanged
     * is enough to show new rows.
     */
    final class FuelAdapter extends RecyclerView.Adapter<FuelAdapter.MyViewHolder> {

        private ArrayList<FuelDashboardModel> models;

        public FuelAdapter(ArrayList<FuelDashboardModel> models) {
            this.models = models;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = mActivity.getLayoutInflater().inflate(R.layout.item_fuel_dashboard, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            FuelDashboardModel fuelDashboardModel = models.get(position);
            // A new formatter on each bind. The US locale keeps the output the same whatever the
            // device language, and the two spaces between date and time are part of the pattern.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy  HH:mm",Locale.US);
            holder.vehicleNameView.setText(fuelDashboardModel.vehicleName);
            holder.speedView.setText(fuelDashboardModel.vehicleSpeed+" KM/H");

            // A speed of exactly 0 paints the border red; any other value paints it green.
            if(fuelDashboardModel.vehicleSpeed == 0){
                holder.borderView.setBackgroundColor(getResources().getColor(R.color.red_400));
            } else {
                holder.borderView.setBackgroundColor(getResources().getColor(R.color.green_400));
            }

            holder.timeView.setText(simpleDateFormat.format(new Date(fuelDashboardModel.time)));
            holder.fuelGauge.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                @Override
                public String getLabelFor(double value, double maxProgress) {
                    // Gauge tick labels are rounded to whole numbers.
                    int rounded = (int) Math.round(value);
                    return String.valueOf(rounded);
                }
            });
            // Integer division sets the scale. With maxFuel 350 the major step is 35 and low_tank
            // is 70, so the bands are 0–70, 70–210 and 210–350. With 355 the step is still 35 and
            // the last band stretches to 355.
            int fuelLevel = fuelDashboardModel.maxFuelValue;
            int tank = fuelLevel/10;
            int low_tank = tank * 2;

            // The units text shows the raw fuel reading, not a unit name.
            holder.fuelGauge.setUnitsText(String.valueOf(fuelDashboardModel.fuelValue));
            holder.fuelGauge.setMaxSpeed((double) fuelLevel);
            holder.fuelGauge.setMajorTickStep(tank);
            holder.fuelGauge.setMinorTicks(4);

            // red up to a fifth of the tank, yellow up to three fifths, green above
            holder.fuelGauge.clearColoredRanges();
            holder.fuelGauge.addColoredRange(0, low_tank, Color.RED);
            holder.fuelGauge.addColoredRange(low_tank, low_tank*3, Color.YELLOW);
            holder.fuelGauge.addColoredRange(low_tank*3, fuelLevel, Color.GREEN);

            // Moves the gauge needle to the current fuel reading using the library's animated
            // setSpeed.
            holder.fuelGauge.setSpeed(fuelDashboardModel.fuelValue, 1500, 600);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Looks up the row's views once so that each bind only sets values.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleNameView, timeView, speedView;
            View borderView;
            SpeedometerGauge fuelGauge;

            public MyViewHolder(View itemView) {
                super(itemView);
                vehicleNameView = itemView.findViewById(R.id.tvvehicalname);
                timeView = itemView.findViewById(R.id.tvtime);
                speedView = itemView.findViewById(R.id.tvvehivalspeed);
                borderView = itemView.findViewById(R.id.bordercolor);
                fuelGauge = itemView.findViewById(R.id.fuelmeter);
            }
        }
    }
}
