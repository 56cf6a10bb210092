/*
 * Shows a fuel and movement summary for one vehicle over a chosen time range, can switch to a
 * day-wise split, and can fetch the same range as a spreadsheet download. On first view creation
 * it requests the vehicle list that fills the spinner. Selecting a vehicle, changing either date,
 * toggling the split item or retrying after a connectivity prompt all lead to
 * getFuelDataFromServer, which posts the range and flag and passes a successful body to
 * checkAndFillFuelData. That parser rebuilds summaryReportModels, the same list instance the inner
 * RecyclerView adapter reads, and notifyDataSetChanged then refreshes both adapters and the
 * empty-state layout. The fields startTime, endTime, vehicleParentId, isSplitDayWise and fileName
 * are shared state read by the request, the row binding and the download path.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.callback.TimeCallback;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.FuelSummaryReportModel;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FuelSummaryReportFrag extends Fragment {

    /**
     * Set once inside the returnView guard and used as the Context for dialogs, toasts, inflation
     * and system services.
     */
    AppCompatActivity mActivity;
    /**
     * Cached root view: once it is inflated, later onCreateView calls return it unchanged and skip
     * all the setup below.
     */
    View returnView;
    RecyclerView recyclerView;
    FuelSummaryReportAdapter adapter;
    AppCompatSpinner spinner;
    BaseAdapter SpinnerAdapter;
    /**
     * Backing list shared by reference with the RecyclerView adapter, so it has to be changed in
     * place with clear and add, followed by notifyDataSetChanged, rather than replaced.
     */
    ArrayList<FuelSummaryReportModel> summaryReportModels = new ArrayList<>();
    /**
     * Vehicles for the spinner, appended by getDataForSpinner and read by spinner position.
     */
    ArrayList<VehicleMember> groupMembers = new ArrayList<>();
    CustomFontTextView tv_start_date_time, tv_end_date_time;
    /**
     * Request range in epoch milliseconds plus the selected vehicle id; vehicleParentId stays 0,
     * its default, until the first spinner selection.
     */
    long startTime, endTime, vehicleParentId;
    /**
     * url is built only when a download is requested and fileName only when a vehicle is selected;
     * the download step does nothing while either is empty.
     */
    String url = "", fileName = "";

    /**
     * Sent with every fuel request as splitDayWise and also read while binding rows, so both
     * follow the same value; only the options menu changes it.
     */
    boolean isSplitDayWise = false;

    public FuelSummaryReportFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance; without this guard the listeners, adapters and
        // vehicle request would be created again each time the view is recreated.
        if(returnView == null){
            returnView = inflater.inflate(R.layout.fragment_fuel_summary_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            tv_start_date_time = returnView.findViewById(R.id.tv_start_date_time);
            tv_end_date_time = returnView.findViewById(R.id.tv_end_date_time);

            // The default range is the current day, so the first fetch, triggered by a spinner
            // selection, covers today.
            startTime = AppUtils.getStartOfDayMillis();
            endTime = AppUtils.getEndOfDayMillis();

            tv_start_date_time.setText(AppUtils.formatDateTimeMinutes(startTime));
            tv_end_date_time.setText(AppUtils.formatDateTimeMinutes(endTime));

            // The recycler adapter has to exist before getDataForSpinner's callback calls
            // notifyDataSetChanged, which touches it and the empty-state layout.
            initRecyclerView(returnView);
            getDataForSpinner();

            initSpinner();
            // Needed so that onCreateOptionsMenu and onOptionsItemSelected below are called for
            // this fragment.
            setHasOptionsMenu(true);

            tv_start_date_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current start. On a pick, the field and label are
                    // updated and data is fetched again for the current vehicle, which is still 0
                    // if nothing has been selected yet.
                    AppUtils.showDateTimePicker(startTime, mActivity, new TimeCallback() {
                        @Override
                        public void onTimeout(long time) {
                            Date date = new Date(time);
                            startTime = date.getTime();
                            // Locale.US keeps the label's digits and pattern fixed whatever the
                            // device locale is.
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                            tv_start_date_time.setText(format.format(date));

                            getFuelDataFromServer(mActivity, vehicleParentId, startTime, endTime);
                        }
                    });
                }
            });

            tv_end_date_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the start picker, but it updates endTime and its label.
                    AppUtils.showDateTimePicker(endTime, mActivity, new TimeCallback() {
                        @Override
                        public void onTimeout(long time) {
                            Date date = new Date(time);
                            endTime = date.getTime();
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                            tv_end_date_time.setText(format.format(date));
                            getFuelDataFromServer(mActivity, vehicleParentId, startTime, endTime);
                        }
                    });
                }
            });
        }
        return returnView;
    }

    public void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvsummaryreport);
        adapter = new FuelSummaryReportAdapter(summaryReportModels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initSpinner() {
        spinner = returnView.findViewById(R.id.spinner_summary_report);

        /** Setting custom base adapter **/

        SpinnerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The spinner size follows groupMembers, so it shows nothing until the vehicle
                // request returns.
                return groupMembers.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when one is given; the styling below sits outside the
                // null check and is applied again on every call.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView textView = convertView.findViewById(R.id.tv_item);
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setText(groupMembers.get(position).getName());

                return convertView;
            }
        };
        spinner.setAdapter(SpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: a member named "Van A" gives "Van A Summary Report.xlsx", which later
                // serves as both the download title and the file name.
                fileName = groupMembers.get(position).getName() + " Summary Report.xlsx";
                // The id is stored for later date, toggle and download actions, and then this
                // vehicle's data is fetched for the current range.
                vehicleParentId = groupMembers.get(position).getParentId();
                getFuelDataFromServer(mActivity, groupMembers.get(position).getParentId(), startTime, endTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts the stored parentId and appends each returned vehicle to groupMembers without clearing
     * the list first, so it relies on running once, which the onCreateView guard ensures.
     */
    public void getDataForSpinner() {
        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject object = new JSONObject();
        try {

            object.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.post("https://app.vehicle-portal.example/vehicle/view/all", object, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // The whole body is skipped when mActivity is null, because the toasts and
                // adapters need it.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject json = new JSONObject(response.body);
                                // The vehicle list compares status without regard to case, while
                                // the fuel request below compares it exactly.
                                if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (json.has("payLoad")) {
                                        JSONArray jsonArray = json.getJSONArray("payLoad");
                                        // Each payLoad element becomes one VehicleMember, and
                                        // notifyDataSetChanged runs after every append, so the
                                        // spinner refreshes once per vehicle.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            VehicleMember member = new VehicleMember();
                                            member.init(member, jsonArray.getJSONObject(i));
                                            groupMembers.add(member);
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else if (json.has("err")) {
                                    //show error message
                                    JSONObject errObj = json.getJSONObject("err");
                                    // An err object with no errorMessage makes getString throw a
                                    // JSONException, which is caught below, so no toast appears.
                                    String errorMessage = errObj.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        // FAILURE carries its own message; any other status or a null response
                        // falls back to a generic string resource.
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, so a retry from the connectivity prompt
     * resends the values captured at the first call, not later field changes.
     */
    public void getFuelDataFromServer(AppCompatActivity activity, long vehicleId, long startTime, long endTime) {
        /*progress dialog*/
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        // The dialog is shown before the connectivity check, and each exit path below dismisses
        // it.
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();

        // When offline, the dialog is dismissed and a prompt is shown: start calls this method
        // again with the same arguments, and stop finishes the host activity.
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            dialog.dismiss();
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getFuelDataFromServer(activity, vehicleId, startTime, endTime);
                }

                @Override
                public void stop() {
                    // Uses getActivity() rather than the parameter to close the host activity when
                    // the user declines to retry.
                    getActivity().finish();
                }
            });
            return;
        }
        // Example body for vehicleId 42: startTime, endTime, splitDayWise false and vehicleList
        // [42], which is always a one-element array here.
        JSONObject object = new JSONObject();
        JSONArray vehicleIdArray = new JSONArray();
        vehicleIdArray.put(vehicleId);
        try {
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("splitDayWise", isSplitDayWise);
            object.put("vehicleList", vehicleIdArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(activity).post("https://app.vehicle-portal.example/fuel-sensor/statistics", object, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {

                // A SUCCESS transport status still needs the body's own status; a body with
                // neither status SUCCESS nor err leaves the list as it was and only closes the
                // dialog.
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject json = new JSONObject(response.body);
                        if (json.has("status") && json.getString("status").equals("SUCCESS")) {
                            // The body is parsed a second time for the filler, which clears and
                            // rebuilds the list before the adapters are notified.
                            checkAndFillFuelData(new JSONObject(response.body));
                            notifyDataSetChanged();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (json.has("err")) {

                            //show error message
                            JSONObject errObj = json.getJSONObject("err");
                            // An error response with a message empties the list, so rows from an
                            // earlier range disappear and the no-record layout is shown.
                            if (errObj.has("errorMessage")) {
                                String errorMessage = errObj.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                summaryReportModels.clear();
                                notifyDataSetChanged();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    // FAILURE only shows a toast; the list keeps whatever it last showed.
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();

                    if (mActivity == null) {
                        getActivity().finish();
                    }
                }
                // This last guard dismisses the dialog on paths that have not already done so,
                // such as a JSONException or an unhandled status.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Each payLoad element holds vehicle-level fields plus a data array. One model is added per
     * data entry, and the vehicle's tripId and firstName are copied into every model built from
     * it. Example: payLoad [A with 3 data entries, B with data null] gives 3 rows, all named after
     * A.
     */
    private void checkAndFillFuelData(JSONObject res) {
        // Clearing first makes each successful response replace the rows rather than add to them.
        summaryReportModels.clear();
        try {
            if (res.has("status") && res.getString("status").equals("SUCCESS")) {
                if (res.has("payLoad")) {
                    JSONArray payLoadArray = res.getJSONArray("payLoad");

                    for (int i = 0; i < payLoadArray.length(); i++) {

                        JSONObject payLoadObject = payLoadArray.getJSONObject(i);
                        // isNull is true for a missing key as well as an explicit null, so each
                        // guarded field that is left out keeps the model's default value.
                        if(!payLoadObject.isNull("data")) {
                            JSONArray dataArray = payLoadObject.getJSONArray("data");

                            for (int j = 0; j < dataArray.length(); j++) {
                                FuelSummaryReportModel model = new FuelSummaryReportModel();
                                JSONObject dataObject = dataArray.getJSONObject(j);

                                if(!payLoadObject.isNull("tripId")){
                                    // optInt returns 0 instead of throwing when the value can't be
                                    // read as a number.
                                    model.tripId = payLoadObject.optInt("tripId");
                                }

                                if (!payLoadObject.isNull("firstName")) {
                                    model.vehicleName = payLoadObject.getString("firstName");
                                }

                                if (!dataObject.isNull("startTime")) {
                                    model.time = dataObject.getLong("startTime");
                                }

                                if (!dataObject.isNull("fuelParams")) {
                                    // Main-tank volumes are stored as text through getString,
                                    // which also accepts numeric JSON values. Actual consumption
                                    // is a double because the row binding divides by it.
                                    JSONObject fuelParamObject = dataObject.getJSONObject("fuelParams");

                                    if (!fuelParamObject.isNull("fuelVolumeInitial")) {
                                        model.initialVolume = fuelParamObject.getString("fuelVolumeInitial");
                                    }
                                    if (!fuelParamObject.isNull("fuelVolumeFinal")) {
                                        model.finalVolume = fuelParamObject.getString("fuelVolumeFinal");
                                    }
                                    if (!fuelParamObject.isNull("fuelConsumptionActual")) {
                                        model.actualFuelConsumption = fuelParamObject.getDouble("fuelConsumptionActual");
                                    }
                                    if (!fuelParamObject.isNull("drainingsVolume")) {
                                        model.fuelDraining = fuelParamObject.getString("drainingsVolume");
                                    }
                                    if (!fuelParamObject.isNull("fuellingsVolume")) {
                                        model.refueling = fuelParamObject.getString("fuellingsVolume");
                                    }
                                }
                                // Mileage is read as a double because it is the numerator of the
                                // per-tank mileage ratio shown in each row.
                                if (!dataObject.isNull("movementAndWorkingParams")) {
                                    JSONObject movementAndWorkingParamsObject = dataObject.getJSONObject("movementAndWorkingParams");

                                    if (!movementAndWorkingParamsObject.isNull("mileage")) {
                                        model.mileage = movementAndWorkingParamsObject.getDouble("mileage");
                                    }

                                    if (!movementAndWorkingParamsObject.isNull("speedAverage")) {
                                        model.averageSpeed = movementAndWorkingParamsObject.getString("speedAverage");
                                    }
                                    if (!movementAndWorkingParamsObject.isNull("speedMax")) {
                                        model.maximumSpeed = movementAndWorkingParamsObject.getString("speedMax");
                                    }

                                    if (!movementAndWorkingParamsObject.isNull("engineOperationTime")) {
                                        model.engineOperationTime = movementAndWorkingParamsObject.getLong("engineOperationTime");
                                    }

                                    if (!movementAndWorkingParamsObject.isNull("engineOperationTimeInMovement")) {
                                        model.engineOperationTimeInMovement = movementAndWorkingParamsObject.getLong("engineOperationTimeInMovement");
                                    }

                                    if (!movementAndWorkingParamsObject.isNull("engineOperationTimeWithoutMovement")) {
                                        model.engineOperationTimeWithoutMovement = movementAndWorkingParamsObject.getLong("engineOperationTimeWithoutMovement");
                                    }
                                }

                                // The additional tank block goes into separate double fields,
                                // which appear only on rows whose tripId is 2.
                                if (!dataObject.isNull("fuelParamsAdditionTank")) {
                                    JSONObject fuelAddTankObject = dataObject.getJSONObject("fuelParamsAdditionTank");
                                    if (!fuelAddTankObject.isNull("drainingsVolume")) {
                                        model.drainingsVolume = fuelAddTankObject.getDouble("drainingsVolume");
                                    }
                                    if (!fuelAddTankObject.isNull("fuelConsumptionActual")) {
                                        model.fuelConsumptionActual = fuelAddTankObject.getDouble("fuelConsumptionActual");
                                    }
                                    if (!fuelAddTankObject.isNull("fuelVolumeFinal")) {
                                        model.fuelVolumeFinal = fuelAddTankObject.getDouble("fuelVolumeFinal");
                                    }
                                    if (!fuelAddTankObject.isNull("fuelVolumeInitial")) {
                                        model.fuelVolumeInitial = fuelAddTankObject.getDouble("fuelVolumeInitial");
                                    }
                                    if (!fuelAddTankObject.isNull("fuellingsVolume")) {
                                        model.fuellingsVolume = fuelAddTankObject.getDouble("fuellingsVolume");
                                    }
                                }

                                // A model is added even when every optional block is missing,
                                // which gives a row of default values.
                                summaryReportModels.add(model);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing partway through; rows already added stay in the list.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's items. Search is then hidden and the split
        // toggle shown.
        menu.clear();
        inflater.inflate(R.menu.download_menu, menu);
        MenuItem item = menu.findItem(R.id.item_search);
        item.setVisible(false);
        MenuItem splitDayWiseItem = menu.findItem(R.id.item_split_day_wise);
        splitDayWiseItem.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The download uses the currently selected vehicle and range, as built in downloadReport.
        if (item.getItemId() == R.id.item_download) {
            downloadReport();
            return true;
        }
        if (item.getItemId() == R.id.item_split_day_wise) {
            // The check mark is flipped here by hand and copied into isSplitDayWise. Both branches
            // fetch again, so the data and the row layout change together.
            if (item.isChecked()) {
                item.setChecked(false);
                isSplitDayWise = false;
                getFuelDataFromServer(mActivity, vehicleParentId, startTime, endTime);
            } else {
                item.setChecked(true);
                isSplitDayWise = true;
                getFuelDataFromServer(mActivity, vehicleParentId, startTime, endTime);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void downloadReport() {
        // The query carries the vehicle id and the current range; the split flag is not part of
        // it.
        url = "https://app.vehicle-portal.example/vehicle/fuel-summary/excel?parentId=" + vehicleParentId + "&startTime=" + startTime + "&endTime=" + endTime;
        startDownloadService(true, false);
    }

    /**
     * With firstCall true, permissions are checked and the download starts if all are present.
     * With firstCall false, the download starts only when permissionGranted is true.
     */
    private void startDownloadService(boolean firstCall, boolean permissionGranted) {

        if (firstCall) {
            Set<String> permissions = new HashSet<>();

            // Both storage permissions are gathered so that a single request covers whatever is
            // missing.
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) { // some permissions missing
                // Runtime requests are made only from API 23; on older versions a missing
                // permission still returns here without downloading.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // onRequestPermissionsResult does not check request code 2; it reacts to any
                    // result.
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                }
                return;
            }
        }
        // Example: firstCall true with nothing missing downloads; firstCall false with
        // permissionGranted false does nothing.
        if (firstCall || permissionGranted) {
            downloadFileUsingDownloadManager();
        }
    }

    private void downloadFileUsingDownloadManager() {
        // Both values must be set, which means a vehicle has to be selected before the download
        // item is used.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
            Uri Download_Uri = Uri.parse(url);
            DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            // The system shows progress while the download runs and keeps a notification once it
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(fileName);
            request.setDescription("Downloading " + fileName);

            // Saves into the reports directory under the vehicle-based name, so every download for
            // the same vehicle targets the same path.
            File file = new File(AppUtils.getReportsDir(), fileName);
            request.setDestinationUri(Uri.fromFile(file));
            downloadManager.enqueue(request);
            Logger.log("Download URL", Download_Uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. On a grant, startDownloadService(true, false) runs the
        // whole check again: it downloads if everything is now granted, or asks again for whatever
        // is still missing.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startDownloadService(true, false);
        }
    }

    /**
     * Refreshes the spinner and the report list together; the empty-state check runs only once the
     * report adapter exists.
     */
    private void notifyDataSetChanged() {
        if (SpinnerAdapter != null) {
            SpinnerAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        final View noRecordLayout = returnView.findViewById(R.id.layout_no_record_found);
        // The no-record layout is shown whenever the list is empty, including while the vehicle
        // list loads before the first fuel response.
        if (summaryReportModels != null && summaryReportModels.isEmpty()) {
            noRecordLayout.setVisibility(View.VISIBLE);
        } else {
            noRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each FuelSummaryReportModel to the fuel summary row layout, which has a main tank
     * section and an additional tank card.
     */
    class FuelSummaryReportAdapter extends RecyclerView.Adapter<FuelSummaryReportAdapter.MyViewHolder> {

        /**
         * Same instance as the fragment's summaryReportModels, so changes made there appear here
         * after a notify.
         */
        private ArrayList<FuelSummaryReportModel> models;

        /**
         * Looks up every row view once when the holder is created, so binding does no view
         * lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleName, mileage, averageSpeed, maximumSpeed,
                    engineOperationTime, initialVolume, finalVolume,
                    fuelConsumption, refueling, fuelDrainage, actualMileage,
                    engineOperationTimeInMovement, engineOperationTimeWithoutMovement,
                    addInitialVolume, addFinalVolume, addFuelConsumption, addRefueling, addFuelDrainage, addActualMileage;

            /**
             * Card that holds the additional tank section, shown or hidden per row.
             */
            CardView cardAdditionalTank;

            public MyViewHolder(View itemView) {
                super(itemView);
                cardAdditionalTank = itemView.findViewById(R.id.cv_additional_tank);

                vehicleName = itemView.findViewById(R.id.tv_vehicle_name);
                mileage = itemView.findViewById(R.id.tv_milage);
                averageSpeed = itemView.findViewById(R.id.tv_average_speed);
                maximumSpeed = itemView.findViewById(R.id.tv_max_speed);
                engineOperationTime = itemView.findViewById(R.id.tv_engine_operation_time);
                engineOperationTimeInMovement = itemView.findViewById(R.id.tv_in_engine_operation_time);
                engineOperationTimeWithoutMovement = itemView.findViewById(R.id.tv_without_engine_operation_time);
                initialVolume = itemView.findViewById(R.id.tv_initial_volume);
                finalVolume = itemView.findViewById(R.id.tv_final_volume);
                fuelConsumption = itemView.findViewById(R.id.tv_fuel_consumption);
                refueling = itemView.findViewById(R.id.tv_refueling);
                fuelDrainage = itemView.findViewById(R.id.tv_fuel_drainage);
                actualMileage = itemView.findViewById(R.id.tv_actual_mileage);

                addInitialVolume = itemView.findViewById(R.id.tv_add_initial_volume);
                addFinalVolume = itemView.findViewById(R.id.tv_add_final_volume);
                addFuelConsumption = itemView.findViewById(R.id.tv_add_fuel_consumption);
                addRefueling = itemView.findViewById(R.id.tv_add_refueling);
                addFuelDrainage = itemView.findViewById(R.id.tv_add_fuel_drainage);
                addActualMileage = itemView.findViewById(R.id.tv_add_actual_mileage);
            }
        }

        public FuelSummaryReportAdapter(ArrayList<FuelSummaryReportModel> models) {
            this.models = models;
        }

        @Override
        public FuelSummaryReportAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent passed and attach set to false, so the row's layout params
            // come from the RecyclerView.
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_new_fuel_summary_report, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            FuelSummaryReportModel model = models.get(position);

            // Date pattern for split mode, where the title slot shows the day of model.time
            // instead of the vehicle name.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

            if (isSplitDayWise) {
                // Per-tank mileage is mileage divided by actual consumption, and both must be
                // nonzero to avoid dividing by zero. "##.##" keeps at most two decimals and drops
                // trailing zeros. Example: 100 / 7.5 = 13.333… shows "13.33", and 10 / 4 shows
                // "2.5".
                if (model.mileage != 0 && model.actualFuelConsumption != 0) {
                    DecimalFormat dFormat = new DecimalFormat("##.##");
                    holder.actualMileage.setText(String.valueOf(dFormat.format(model.mileage / model.actualFuelConsumption)));
                } else {
                    holder.actualMileage.setText("");
                }

                holder.vehicleName.setText(format.format(new Date(model.time)));
                holder.mileage.setText(String.valueOf(model.mileage));
                holder.averageSpeed.setText(model.averageSpeed);
                holder.maximumSpeed.setText(model.maximumSpeed);

                holder.engineOperationTime.setText(AppUtils.formatElapsedHms(model.engineOperationTime));
                holder.engineOperationTimeInMovement.setText(AppUtils.formatElapsedHms(model.engineOperationTimeInMovement));
                holder.engineOperationTimeWithoutMovement.setText(AppUtils.formatElapsedHms(model.engineOperationTimeWithoutMovement));

                holder.initialVolume.setText(model.initialVolume);
                holder.finalVolume.setText(model.finalVolume);

                holder.fuelConsumption.setText(String.valueOf(model.actualFuelConsumption));

                // Null or zero refuelling shows "-"; "0.0" also counts as zero because it parses
                // to 0.
                if (model.refueling == null || Double.parseDouble(model.refueling) == 0) {
                    holder.refueling.setText("-");
                } else {
                    holder.refueling.setText(model.refueling);
                }
                holder.fuelDrainage.setText(model.fuelDraining);

                // the additional tank card is only shown for tripId 2
                if (model.tripId == 2) {
                    // Additional tank values are printed with String.valueOf, so a field that was
                    // never set shows "0.0".
                    holder.cardAdditionalTank.setVisibility(View.VISIBLE);
                    holder.addInitialVolume.setText(String.valueOf(model.fuelVolumeInitial));
                    holder.addFinalVolume.setText(String.valueOf(model.fuelVolumeFinal));
                    holder.addFuelConsumption.setText(String.valueOf(model.fuelConsumptionActual));
                    holder.addRefueling.setText(String.valueOf(model.fuellingsVolume));
                    holder.addFuelDrainage.setText(String.valueOf(model.drainingsVolume));

                    // Same ratio as the main tank, but divided by the additional tank's
                    // consumption.
                    if (model.mileage != 0 && model.fuelConsumptionActual != 0) {
                        DecimalFormat dFormat = new DecimalFormat("##.##");
                        holder.addActualMileage.setText(String.valueOf(dFormat.format(model.mileage / model.fuelConsumptionActual)));
                    } else {
                        holder.addActualMileage.setText("");
                    }
                } else {
                    // Hiding the card explicitly matters because holders are recycled; a holder
                    // reused from a tripId 2 row would otherwise keep the card visible.
                    holder.cardAdditionalTank.setVisibility(View.GONE);
                }
            } else {
                // This branch binds the same fields as the split branch; only the title differs,
                // showing the vehicle name taken from firstName.
                if (model.mileage != 0 && model.actualFuelConsumption != 0) {
                    DecimalFormat dFormat = new DecimalFormat("##.##");
                    holder.actualMileage.setText(String.valueOf(dFormat.format(model.mileage / model.actualFuelConsumption)));
                } else {
                    holder.actualMileage.setText("");
                }

                holder.vehicleName.setText(model.vehicleName);
                holder.mileage.setText(String.valueOf(model.mileage));
                holder.averageSpeed.setText(model.averageSpeed);
                holder.maximumSpeed.setText(model.maximumSpeed);

                holder.engineOperationTime.setText(AppUtils.formatElapsedHms(model.engineOperationTime));
                holder.engineOperationTimeInMovement.setText(AppUtils.formatElapsedHms(model.engineOperationTimeInMovement));
                holder.engineOperationTimeWithoutMovement.setText(AppUtils.formatElapsedHms(model.engineOperationTimeWithoutMovement));

                holder.initialVolume.setText(model.initialVolume);
                holder.finalVolume.setText(model.finalVolume);

                holder.fuelConsumption.setText(String.valueOf(model.actualFuelConsumption));

                if (model.refueling == null || Double.parseDouble(model.refueling) == 0) {
                    holder.refueling.setText("-");
                } else {
                    holder.refueling.setText(model.refueling);
                }
                holder.fuelDrainage.setText(model.fuelDraining);

                if (model.tripId == 2) {
                    holder.cardAdditionalTank.setVisibility(View.VISIBLE);
                    holder.addInitialVolume.setText(String.valueOf(model.fuelVolumeInitial));
                    holder.addFinalVolume.setText(String.valueOf(model.fuelVolumeFinal));
                    holder.addFuelConsumption.setText(String.valueOf(model.fuelConsumptionActual));
                    holder.addRefueling.setText(String.valueOf(model.fuellingsVolume));
                    holder.addFuelDrainage.setText(String.valueOf(model.drainingsVolume));

                    if (model.mileage != 0 && model.fuelConsumptionActual != 0) {
                        DecimalFormat dFormat = new DecimalFormat("##.##");
                        holder.addActualMileage.setText(String.valueOf(dFormat.format(model.mileage / model.fuelConsumptionActual)));
                    } else {
                        holder.addActualMileage.setText("");
                    }
                } else {
                    holder.cardAdditionalTank.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            // The count reads the shared list directly, so the RecyclerView sees changes only
            // after notifyDataSetChanged follows each one.
            return models.size();
        }
    }
}
