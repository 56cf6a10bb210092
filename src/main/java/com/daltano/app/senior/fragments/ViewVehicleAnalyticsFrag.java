/*
 * Shows per-vehicle analytics for a time window passed in the fragment arguments, and offers a
 * spreadsheet download of the same report. Control flows from onCreateView, which fills
 * vehicleList from the arguments or from the server and always ends it with an "All" entry whose
 * parent id is 0, to the spinner, whose selection calls getDataForVehicleView. That request's JSON
 * is parsed by checkAndHandleData into pointOfIntrestModelArrayList, the very list
 * ParentReportAdapter holds, so a notify after parsing redraws the rows. The spinner listener also
 * records parId and isAllData, which downloadReport later reads to build the spreadsheet query
 * that startDownloadService and downloadFileUsingDownloadManager hand to the system download
 * service.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.AnalyticsReportModel;
import com.daltano.app.senior.model.PointOfInterestModel;
import com.daltano.app.senior.model.VehicleModel;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewVehicleAnalyticsFrag extends CustomFragment {
    AppCompatActivity mActivity;
    View returnView;
    CardView cardview_datepicker;
    /**
     * Vehicles shown in the spinner, in spinner order; the last entry is the synthetic "All" model
     * with parent id 0.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    BaseAdapter spinnerAdapter;
    /**
     * Epoch values from the arguments, sent unchanged with every report request and download; they
     * stay 0 when no arguments are given.
     */
    long startTime, endTime;
    AppCompatSpinner spinner;
    RecyclerView rvsummaryreport;
    ParentReportAdapter adapter;
    /**
     * Set by downloadReport and read by downloadFileUsingDownloadManager, so a download retried
     * later reuses the last report address and name.
     */
    String url = "", fileName = "";
    /**
     * Shared with ParentReportAdapter by reference: getDataForVehicleView clears it and
     * checkAndHandleData appends to it, and the adapter only sees those changes after
     * notifyDataSetChanged.
     */
    ArrayList<PointOfInterestModel> pointOfIntrestModelArrayList = new ArrayList<>();
    /**
     * True while the "All" entry is selected; downloadReport then queries by admin id instead of
     * parId.
     */
    boolean isAllData = false;
    /**
     * Parent id of the vehicle last selected in the spinner, used as the parentId query value for
     * single-vehicle downloads.
     */
    long parId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so argument reading, vehicle loading and view
        // setup run once per fragment instance even if the view is requested again.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.fragment_fuel_summary_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            setHasOptionsMenu(true);

            if (getArguments() != null) {
                startTime = getArguments().getLong("startTime");
                endTime = getArguments().getLong("endTime");
                vehicleList = (ArrayList) getArguments().get("vehicleList");
            }
            // An empty list from the arguments means the vehicles must be fetched; getVehicleList
            // then appends the "All" entry itself once the response arrives, so it is not added
            // here.
            if (vehicleList != null && vehicleList.isEmpty()) {
                getVehicleList();
            } else {
                // A supplied list gets the "All" entry appended at the end, matching the order
                // getVehicleList produces.
                VehicleModel model = new VehicleModel();
                model.setVehicleNo("All");
                model.setParentId(0L);
                vehicleList.add(model);
            }

            cardview_datepicker = returnView.findViewById(R.id.cardview_datepicker);
            cardview_datepicker.setVisibility(View.GONE);
            // getDataForVehicleView calls adapter.notifyDataSetChanged, so initRecyclerView must
            // have run before the first spinner selection is delivered.
            initSpinner();
            initRecyclerView(returnView);
        }
        return returnView;
    }

    private void initRecyclerView(View view) {
        rvsummaryreport = view.findViewById(R.id.rvsummaryreport);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvsummaryreport.setLayoutManager(llm);
        // The adapter receives the fragment's own list object rather than a copy, which is what
        // lets later clear and add calls show up in the RecyclerView.
        adapter = new ParentReportAdapter(pointOfIntrestModelArrayList);
        rvsummaryreport.setAdapter(adapter);
    }

    private void initSpinner() {
        spinner = returnView.findViewById(R.id.spinner_summary_report);
        // Minimal adapter over vehicleList; the selection listener reads vehicleList by position
        // directly, so getItem and getItemId are not relied on.
        spinnerAdapter = new BaseAdapter() {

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
            public View getView(final int position, View view, ViewGroup parent) {

                // Recycled views are reused and only the text is reset, so styling is applied
                // again on each bind.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView textView = view.findViewById(R.id.tv_item);

                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setText(vehicleList.get(position).getVehicleNo());
                return view;
            }
        };
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes vehicleList directly, so the spinner and the list must stay
                // in the same order.
                VehicleModel model = vehicleList.get(position);
                parId = model.getParentId();
                // The report request is sent before isAllData is updated; that is harmless because
                // isAllData is read only when a download is started.
                getDataForVehicleView(model.getParentId());
                // A parent id of 0 stands for all vehicles
                if (model.getParentId() == 0L)
                    isAllData = true;
                else
                    isAllData = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    public void getVehicleList() {
        // Without a network the retry dialog takes over: its start callback runs this method again
        // and its stop callback finishes the host activity.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetRetry(mActivity, new Lifecycle() {
                @Override
                public final void start() {
                    getVehicleList();
                }

                @Override
                public final void stop() {
                    getActivity().finish();
                }
            });
            return;
        }
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject params = new JSONObject();

        try {
            // The vehicle list is requested for the parent id stored in ChildPreferences, not for
            // any id from the arguments.
            params.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("https://app.tracker.example/vehicle/view/all", params, new ApiClient.ResponseCallback2() {
            @Override
            public final void onResponse(ApiClient.ApiResponse apiResponse) {

                if (mActivity == null) {
                    return;
                }
                // A SUCCESS transport status still needs a body whose own "status" is SUCCESS (in
                // any letter case); an "err" object instead yields its errorMessage as a long
                // toast.
                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (apiResponse.body != null) {
                        try {
                            JSONObject response = new JSONObject(apiResponse.body);
                            if (response.has("status") && response.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (response.has("payLoad")) {
                                    JSONArray vehicles = response.getJSONArray("payLoad");
                                    // Each payLoad element becomes one VehicleModel appended in
                                    // server order; a JSONException on any element ends the loop,
                                    // keeping only the vehicles already added.
                                    for (int i = 0; i < vehicles.length(); i++) {
                                        VehicleModel model = VehicleModel.fromJson(vehicles.getJSONObject(i));
                                        vehicleList.add(model);
                                    }
                                    VehicleModel model = new VehicleModel();
                                    model.setVehicleNo("All");
                                    model.setParentId(0L);

                                    // Inserting at index size() is an append, so "All" always ends
                                    // up as the last spinner entry.
                                    vehicleList.add(vehicleList.size(), model);
                                    // Only the spinner is refreshed here; the report list is
                                    // refilled when a spinner selection calls
                                    // getDataForVehicleView.
                                    spinnerAdapter.notifyDataSetChanged();
                                }
                            } else if (response.has("err")) {
                                JSONObject err = response.getJSONObject("err");
                                String errMsg = err.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                // Reached after every branch above, including a caught parse error, so the dialog
                // is dismissed whatever the outcome.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void getDataForVehicleView(final long parentId) {
        // Same retry handling as getVehicleList, with the retry repeating the request for the same
        // parentId.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetRetry(mActivity, new Lifecycle() {
                @Override
                public final void start() {
                    getDataForVehicleView(parentId);
                }

                @Override
                public final void stop() {
                    getActivity().finish();
                }
            });
            return;
        }
        // Old rows are cleared and redrawn before the request, so the list stays empty while
        // loading and stays empty if the request fails.
        pointOfIntrestModelArrayList.clear();
        adapter.notifyDataSetChanged();
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject params = new JSONObject();
        try {
            // A parentId of 0 marks the "All" entry, so the request asks by adminId (the stored
            // parent id) for every vehicle; any other id asks for that single vehicle.
            if (parentId == 0L)
                params.put("adminId", ChildPreferences.getInstance(mActivity).getParentId());
            else
                params.put("parentId", parentId);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            // splitDayWise is always true, both here and in the download query built by
            // downloadReport.
            params.put("splitDayWise", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("https://app.tracker.example/vehicle/analytical-data", params, new ApiClient.ResponseCallback2() {
            @Override
            public final void onResponse(ApiClient.ApiResponse apiResponse) {

                if (mActivity == null) {
                    return;
                }
                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (apiResponse.body != null) {
                        try {
                            JSONObject response = new JSONObject(apiResponse.body);

                            if (response.has("status") && response.getString("status").equalsIgnoreCase("SUCCESS")) {
                                // Parsing appends to the list the adapter holds, and the notify
                                // that follows redraws it; on an error or failure status the list
                                // stays as cleared above.
                                checkAndHandleData(response);
                                adapter.notifyDataSetChanged();
                            } else if (response.has("err")) {
                                JSONObject err = response.getJSONObject("err");
                                String errMsg = err.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    private void checkAndHandleData(JSONObject response) {
        try {
            // The status is checked again here, so the method adds nothing for a response whose
            // status is not "success" in some letter case.
            if (response.has("status") && response.getString("status") != null && response.getString("status").equalsIgnoreCase("success")) {
                if (response.has("payLoad")) {
                    JSONArray hotspots = response.getJSONArray("payLoad");
                    // Each payLoad element is one vehicle with its identifying fields and a "data"
                    // array of report entries.
                    if (hotspots.length() != 0) {
                        for (int i = 0; i < hotspots.length(); i++) {
                            JSONObject hotspot = hotspots.getJSONObject(i);
                            PointOfInterestModel rem = new PointOfInterestModel();

                            // Every field is guarded by isNull, which is true both when the key is
                            // missing and when it holds JSON null; such fields keep the model's
                            // defaults.
                            if (!hotspot.isNull("vehicleNo"))
                                rem.name = hotspot.getString("vehicleNo");
                            if (!hotspot.isNull("mobileNo"))
                                rem.mobileNo = hotspot.getLong("mobileNo");
                            if (!hotspot.isNull("deviceId"))
                                rem.deviceId = hotspot.getLong("deviceId");

                            if (!hotspot.isNull("data")) {
                                JSONArray tripData = hotspot.getJSONArray("data");
                                for (int j = 0; j < tripData.length(); j++) {
                                    JSONObject trip = tripData.getJSONObject(j);
                                    AnalyticsReportModel trp = new AnalyticsReportModel();

                                    // Each element of "data" becomes one AnalyticsReportModel
                                    // added to the vehicle's list in server order, one row per
                                    // entry in the child list.
                                    if (!trip.isNull("startTime"))
                                        trp.startTime = trip.getLong("startTime");
                                    if (!trip.isNull("endTime"))
                                        trp.endTime = trip.getLong("endTime");
                                    if (!trip.isNull("startAddress"))
                                        trp.startAddress = trip.getString("startAddress");
                                    if (!trip.isNull("endAddress"))
                                        trp.endAddress = trip.getString("endAddress");
                                    if (!trip.isNull("totalDistance"))
                                        trp.totalDistance = String.valueOf(AppUtils.roundTo4Places(trip.getDouble("totalDistance") * 0.001)) + " KM";
                                    if (!trip.isNull("maxSpeed"))
                                        trp.maxSpeed = AppUtils.roundTo4Places(trip.getDouble("maxSpeed") * 3.6) + " KM/H";
                                    if (!trip.isNull("travellingTime"))
                                        trp.travellingTime = AppUtils.formatElapsedText(trip.getLong("travellingTime"));
                                    if (!trip.isNull("stopTime"))
                                        trp.stopTime = AppUtils.formatElapsedText(trip.getLong("stopTime"));
                                    if (!trip.isNull("maxStoppageTime"))
                                        trp.maxStoppageTime = AppUtils.formatElapsedText(trip.getLong("maxStoppageTime"));
                                    if (!trip.isNull("idleRunningTime"))
                                        trp.idleRunningTime = AppUtils.formatElapsedText(trip.getLong("idleRunningTime"));
                                    if (!trip.isNull("noDataTime"))
                                        trp.noDataTime = AppUtils.formatElapsedText(trip.getLong("noDataTime"));

                                    rem.getAnalyticsReportModelList().add(trp);
                                }
                            }

                            // A vehicle is added only after all its entries are parsed, so a
                            // JSONException part way through drops that vehicle but keeps every
                            // vehicle added before it.
                            pointOfIntrestModelArrayList.add(rem);

                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items left by the host or an earlier inflation are not
        // shown next to this fragment's download menu.
        menu.clear();
        inflater.inflate(R.menu.download_menu, menu);
        // The first item of download_menu is hidden, leaving the download item as the way to start
        // a report download.
        menu.getItem(0).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.item_download) {
            downloadReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void downloadReport() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://app.tracker.example");
        // The query mirrors the report request: adminId with the stored parent id for "All",
        // otherwise parentId with parId; for parId 5 and times 1000 and 2000 the query is
        // parentId=5&startTime=1000&endTime=2000&splitDayWise=true.
        if (isAllData) {
            builder.append("/vehicle/analytical-data/excel?")
                    .append("adminId=").append(ChildPreferences.getInstance(mActivity).getParentId())
                    .append("&startTime=").append(startTime).append("&endTime=").append(endTime).append("&splitDayWise=true");
        } else {
            builder.append("/vehicle/analytical-data/excel?")
                    .append("parentId=").append(parId)
                    .append("&startTime=").append(startTime).append("&endTime=").append(endTime).append("&splitDayWise=true");
        }
        // The file name is fixed, so each download uses the same name in the reports directory.
        fileName = "Analytics report.xlsx";
        url = builder.toString();
        // init is true so storage permissions are checked before anything is downloaded.
        startDownloadService(true, false);
    }

    /**
     * With init true, missing storage permissions stop the download and are requested instead;
     * when none are missing, g is forced to true and the download starts. With init false, the
     * download runs only if g is true.
     */
    private void startDownloadService(boolean init, boolean g) {

        if (init) {

            Set<String> permsNeeded = new HashSet<>();

            if (!AppUtils3.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , mActivity)) {
                permsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!AppUtils3.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE
                    , mActivity)) {
                permsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permsNeeded.isEmpty()) {
                // Before Android M nothing is requested, yet the method still returns, so no
                // download starts on those versions while a permission is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 2 identifies this storage request in the fragment's permission
                    // result callback.
                    requestPermissions(permsNeeded.toArray(new String[permsNeeded.size()]), 2);
                }
                return;
            }

            g = true;
        }
        if (g) {
            downloadFileUsingDownloadManager();
        }
    }

    private void downloadFileUsingDownloadManager() {
        // Without a url and file name there is nothing to download, which is the case until
        // downloadReport has run.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        Uri uri = Uri.parse(url);
        DownloadManager downloadmanager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        // The system notification stays visible during the download and after it completes, which
        // is where the toast below sends the user.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        request.setDescription("Downloading " + fileName);
        // The file is written to AppUtils.getReportsDir() under fileName rather than the default
        // downloads location.
        request.setDestinationUri(Uri.fromFile(new File(AppUtils.getReportsDir(), fileName)));
        Toast.makeText(mActivity, "Check Notification Bar for Download Report", Toast.LENGTH_SHORT).show();
        // enqueue hands the request to the system download service and returns at once, so the
        // download continues outside this fragment.
        downloadmanager.enqueue(request);
        Logger.log("Download URL", uri);
    }

    /**
     * Outer list with one card per vehicle; each card embeds its own RecyclerView for that
     * vehicle's report entries.
     */
    final class ParentReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<PointOfInterestModel> parents;

        public ParentReportAdapter(ArrayList<PointOfInterestModel> parents) {
            // Keeps the list it is given rather than copying it, so its count always follows the
            // fragment's pointOfIntrestModelArrayList.
            this.parents = parents;
        }


        @Override
        public final int getItemCount() {
            return parents.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_view_parent_analytics_report, parent, false);
            return new ParentViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ParentViewHolder holder = (ParentViewHolder) viewHolder;
            PointOfInterestModel model = parents.get(position);

            holder.vehicleNameView.setText(model.name);
            // The model's colour pair supplies the background as its first value and the text
            // colour as its second.
            holder.vehicleNameView.setTextColor(model.getColorCombo().getSecond());
            holder.vehicleNameView.setBackgroundColor(model.getColorCombo().getFirst());
            holder.deviceIdView.setText(String.valueOf(model.deviceId));
            holder.mobileNumberView.setText(String.valueOf(model.mobileNo));
            // A fresh child adapter and layout manager are set on every bind, so a recycled card
            // shows only the entries of the vehicle now bound to it.
            ChildReportAdapter adapter = new ChildReportAdapter(model.getAnalyticsReportModelList());
            holder.tripList.setHasFixedSize(true);
            holder.tripList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            holder.tripList.setAdapter(adapter);
        }

        /**
         * Looks up the card's views once, so binding only sets their contents.
         */
        final class ParentViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView vehicleNameView;
            CustomFontTextView deviceIdView;
            CustomFontTextView mobileNumberView;
            RecyclerView tripList;

            private ParentViewHolder(View view) {
                super(view);
                vehicleNameView = view.findViewById(R.id.tv_vehicle_name);
                deviceIdView = view.findViewById(R.id.tv_device_id);
                mobileNumberView = view.findViewById(R.id.tv_mobile_number);
                tripList = view.findViewById(R.id.rv_child_analytics);
            }
        }
    }

    /**
     * Inner list with one row per report entry of a single vehicle, built from the values
     * checkAndHandleData already formatted.
     */
    final class ChildReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<AnalyticsReportModel> items;

        public ChildReportAdapter(ArrayList<AnalyticsReportModel> items) {
            this.items = items;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_view_child_analytics_report,
                    parent, false);
            return new ChildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChildViewHolder holder = (ChildViewHolder) viewHolder;
            AnalyticsReportModel model = items.get(position);

            // Only the date of startTime is shown, formatted with English month digits as
            // day-month-year; an entry without startTime keeps its default and shows the date of
            // epoch 0.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String date = sdf.format(new Date(model.startTime));
            holder.dateView.setText(date);
            // TextUtils.isEmpty is true for both null and "", so an entry without an address hides
            // its whole address row instead of showing an empty one.
            if (!TextUtils.isEmpty(model.startAddress)) {
                holder.startAddressLayout.setVisibility(View.VISIBLE);
                holder.startAddressView.setText(model.startAddress);
            } else {
                holder.startAddressLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.endAddress)) {
                holder.endAddressLayout.setVisibility(View.VISIBLE);
                holder.endAddressView.setText(model.endAddress);
            } else {
                holder.endAddressLayout.setVisibility(View.GONE);
            }

            // These strings were formatted during parsing, so binding only copies them into the
            // views.
            holder.totalDistanceView.setText(model.totalDistance);
            holder.runningTimeView.setText(model.travellingTime);
            holder.idleTimeView.setText(model.idleRunningTime);
            holder.stopTimeView.setText(model.stopTime);
            holder.noDataTimeView.setText(model.noDataTime);
            holder.maxStoppageView.setText(model.maxStoppageTime);
            holder.maxSpeedView.setText(model.maxSpeed);
        }

        /**
         * Looks up every field of a report row once per holder, so binding does no view searches.
         */
        final class ChildViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView dateView;
            CustomFontTextView startAddressView;
            CustomFontTextView endAddressView;
            CustomFontTextView totalDistanceView;
            CustomFontTextView runningTimeView;
            CustomFontTextView idleTimeView;
            CustomFontTextView stopTimeView;
            CustomFontTextView noDataTimeView;
            CustomFontTextView maxStoppageView;
            CustomFontTextView maxSpeedView;
            LinearLayout startAddressLayout;
            LinearLayout endAddressLayout;

            private ChildViewHolder(View view) {
                super(view);
                dateView = view.findViewById(R.id.tv_date);
                startAddressView = view.findViewById(R.id.tv_start_address);
                endAddressView = view.findViewById(R.id.tv_end_address);
                totalDistanceView = view.findViewById(R.id.tv_total_distance);
                runningTimeView = view.findViewById(R.id.tv_running_time);
                idleTimeView = view.findViewById(R.id.tv_idle_time);
                stopTimeView = view.findViewById(R.id.tv_stop_time);
                noDataTimeView = view.findViewById(R.id.tv_no_data_time);
                maxStoppageView = view.findViewById(R.id.tv_max_stoppage);
                maxSpeedView = view.findViewById(R.id.tv_max_speed);
                startAddressLayout = view.findViewById(R.id.ll_start_address);
                endAddressLayout = view.findViewById(R.id.ll_end_address);
            }
        }
    }
}
