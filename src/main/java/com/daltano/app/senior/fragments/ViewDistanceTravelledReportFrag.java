/*
 * Shows how far each vehicle travelled within a time range passed in the fragment's arguments,
 * exports those rows to an .xls file and opens a share sheet for it. The spinner's vehicles come
 * from the arguments or from a server request, and an "All" entry is appended at the end. Picking
 * an entry shows rows cached by vehicle id at once and requests any that are missing; parsed
 * response rows go into both the cache and the shown list. The RecyclerView adapter holds that
 * same shown list by reference, so each mutation must be followed by notifyDataSetChanged. The
 * search menu filters rows by name, and the download item checks storage permissions before a
 * background task writes and shares the workbook.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.util.Log;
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.DistanceTravelledModel;
import com.daltano.app.senior.model.VehicleModel;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * All view state is built once in onCreateView and kept in returnView, so a re-created view reuses
 * the same lists, maps, adapter and spinner.
 */
public class ViewDistanceTravelledReportFrag extends CustomFragment {
    /**
     * Non-null means setup has already run; onCreateView then returns this view unchanged.
     */
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Spinner entries by position; the last entry is an "All" pseudo vehicle whose parent id is 1.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();
    /**
     * Rows on screen; the adapter holds this same list object, so clearing or adding here changes
     * what it draws once notified.
     */
    ArrayList<DistanceTravelledModel> distanceTravelledModels = new ArrayList<>();
    RecyclerView recyclerView;
    DistanceTravelledAdapter adapter;
    AppCompatSpinner spinner;
    BaseAdapter spinnerAdapter;
    /**
     * Millisecond bounds (they are wrapped in Date) that serve as the request window, the date
     * label, the file name, the sheet title and the share text.
     */
    long startTime, endTime = 0;
    TextView tv_date;
    /**
     * Keyed by parent id, so entries sharing a parent id overwrite each other and only the last
     * one is kept.
     */
    HashMap<Long, VehicleModel> vehicleListMap = new HashMap<>();
    /**
     * Cache of parsed rows keyed by vehicle id, so reselecting a vehicle shows its row without a
     * new request.
     */
    HashMap<Long, DistanceTravelledModel> distanceTravelledMap = new HashMap<>();
    /**
     * True while "All" is selected; it picks the export labels and allows an export even when no
     * rows are shown.
     */
    boolean isAllData = false;
    /**
     * The vehicles of the latest request. Responses for any other request are not shown.
     */
    ArrayList<VehicleModel> currentRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation, argument reading and wiring happen only on the first call.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_distance_travelled_report, container, false);
            mActivity = (AppCompatActivity) getActivity();

            Bundle bundle = getArguments();
            if (bundle != null) {
                startTime = getArguments().getLong("startTime");
                endTime = getArguments().getLong("endTime");
                // Unchecked cast of the argument value.
                vehicleList = (ArrayList<VehicleModel>) getArguments().get("vehicleList");
            }

            // An empty list means no vehicles were passed in, so they are fetched and "All" is
            // appended when the response arrives; otherwise "All" is appended now and every entry
            // is indexed.
            if (vehicleList != null && vehicleList.isEmpty()) {
                this.getVehicleList();
            } else {
                // "All" goes last, so position 0 holds the first real vehicle whenever there is
                // one.
                VehicleModel obj = new VehicleModel();
                obj.setVehicleNo("All");
                obj.setParentId(1);
                vehicleList.add(obj);

                for (VehicleModel vehicleModel : vehicleList) {
                    vehicleListMap.put(vehicleModel.getParentId(), vehicleModel);
                }
            }

            tv_date = returnView.findViewById(R.id.tv_date);
            setHasOptionsMenu(true);
            // The date label is set only when both bounds are non-zero.
            if (startTime != 0 && endTime != 0) {
                tv_date.setText("Date:- " + AppUtils.formatDate(startTime) + " to " + AppUtils.formatDate(endTime));
            }


            recyclerView = returnView.findViewById(R.id.rv_dis_tra_report);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Passing the shared list, not a copy, is what lets later changes to
            // distanceTravelledModels show up.
            adapter = new DistanceTravelledAdapter(distanceTravelledModels);
            recyclerView.setAdapter(adapter);

            initSpinner();
        }
        return returnView;
    }

    private void initSpinner() {
        spinner = returnView.findViewById(R.id.spinner_distance_travelled_report);

        // getItem and getItemId return placeholders; the selection listener reads vehicleList by
        // position directly.
        spinnerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return vehicleList.size();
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
                // A recycled row view is reused and only restyled and relabelled.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView textView = convertView.findViewById(R.id.tv_item);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setText(vehicleList.get(position).getVehicleNo());
                return convertView;
            }
        };

        // Specify a SpinnerAdapter to populate the dropdown list.
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Clearing this first makes the callback drop any response still in flight for the
                // previous selection; a new request started below sets it again.
                currentRequest = null;

                VehicleModel model = vehicleList.get(position);
                // "All": cached rows are shown at once and every uncached real vehicle is fetched
                // in one request, skipping the pseudo entry by its parent id 1. Example: A cached,
                // B and C not, gives the row for A now and a request for [B, C] whose rows are
                // appended after A.
                if (model.getVehicleNo().equals("All")) {
                    isAllData = true;
                    ArrayList<VehicleModel> vehicleModels = new ArrayList<>();
                    distanceTravelledModels.clear();
                    for (VehicleModel vehicleModel : vehicleList) {
                        if (distanceTravelledMap.containsKey(vehicleModel.getId())) {
                            DistanceTravelledModel distanceTravelledModel = distanceTravelledMap.get(vehicleModel.getId());
                            distanceTravelledModels.add(distanceTravelledModel);
                        } else {
                            if (vehicleModel.getParentId() != 1) {
                                vehicleModels.add(vehicleModel);
                            }
                        }
                    }
                    if (!vehicleModels.isEmpty()) {
                        getDistanceTravelledFromServer(mActivity, vehicleModels);
                    }
                    // Notifying here shows the cached rows before any response arrives.
                    notifyDataSetChanged();
                } else {
                    isAllData = false;
                    // A single vehicle shows its cached row; otherwise the list is emptied on
                    // screen and that vehicle alone is requested.
                    if (distanceTravelledMap.containsKey(model.getId())) {
                        distanceTravelledModels.clear();
                        DistanceTravelledModel distanceTravelledModel = distanceTravelledMap.get(model.getId());
                        distanceTravelledModels.add(distanceTravelledModel);
                        notifyDataSetChanged();
                    } else {
                        distanceTravelledModels.clear();
                        notifyDataSetChanged();
                        ArrayList<VehicleModel> vehicleModels = new ArrayList<>();
                        vehicleModels.add(model);
                        getDistanceTravelledFromServer(mActivity, vehicleModels);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /* -- Getting Vehicles List -- */

    public void getVehicleList() {
        // The dialog is dismissed only inside the callback, and only while mActivity is set.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a single parentId taken from the stored preferences.
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        final String url = "https://app.tracker.example/vehicle/view/all";
        apiClient.post(url, jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body);
                                // Status is matched case-insensitively here; any other status with
                                // an "err" object shows its errorMessage.
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (jsonObject.has("payLoad")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject payLoadObject = jsonArray.getJSONObject(i);
                                            VehicleModel model = VehicleModel.fromJson(payLoadObject);
                                            // Vehicles are appended to the same list the spinner
                                            // adapter reads, so no list swap is needed.
                                            vehicleList.add(model);
                                            vehicleListMap.put(model.getParentId(), model);
                                        }

                                        // "All" is added after the payload so it stays last, as in
                                        // onCreateView.
                                        VehicleModel vehicleModel = new VehicleModel();
                                        vehicleModel.setVehicleNo("All");
                                        vehicleModel.setParentId(1);
                                        vehicleList.add(vehicleModel);
                                        vehicleListMap.put(vehicleModel.getParentId(), vehicleModel);

                                        // The spinner shows the new entries only after this
                                        // refresh.
                                        if (spinnerAdapter != null) {
                                            spinnerAdapter.notifyDataSetChanged();
                                        }
                                        notifyDataSetChanged();
                                    }
                                } else if (jsonObject.has("err")) {
                                    JSONObject errObject = jsonObject.getJSONObject("err");
                                    String message = errObject.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, message, Toast.LENGTH_LONG);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    // Reached after every response branch, so the dialog closes on success, on
                    // error and on failure.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Posts the given vehicles' ids with the stored time window; success responses are applied
     * only if this call is still the latest request.
     */
    public void getDistanceTravelledFromServer(final AppCompatActivity activity, final ArrayList<VehicleModel> vehicles) {

        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {

            // Offline: the retry prompt's start repeats this call with the same arguments, and its
            // stop finishes the host activity.
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getDistanceTravelledFromServer(activity, vehicles);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("vehicleList", vehicleListForId(vehicles));
            // The request window is the passed range, which also labels the header, the file name
            // and the sheet.
            json.put("startTime", startTime);
            json.put("endTime", endTime);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        final String url = "https://app.tracker.example/business/vehicles-distance-travelled/filter";
        // Recorded before posting; the callback compares by reference, so even a new list holding
        // the same vehicles counts as a different request.
        currentRequest = vehicles;

        ApiClient apiClient = ApiClient.getInstance(activity);
        apiClient.post(url, json, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // Only success responses are checked for staleness; failure and other responses
                // show a toast regardless of which request they answer.
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (vehicles != currentRequest) {
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(response.body);
                        // Status must equal "SUCCESS" exactly here;
                        // checkAndFillDistanceTravelledData parses the body again and re-checks
                        // it.
                        if (jo.has("status") && jo.getString("status").equals("SUCCESS")) {
                            checkAndFillDistanceTravelledData(new JSONObject(response.body));
                        } else if (jo.has("err")) {
                            JSONObject error = jo.getJSONObject("err");
                            if (error.has("errorMessage")) {
                                String message = error.getString("errorMessage");
                                AppUtils3.showToast(mActivity, message, Toast.LENGTH_LONG);
                                return;
                            }
                        } else {
                            return;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                    // On failure the toast uses the passed activity.
                    if (mActivity == null) {
                        getActivity().finish();
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    /**
     * Maps each vehicle to its id in list order; an empty list gives an empty JSON array.
     */
    private JSONArray vehicleListForId(ArrayList<VehicleModel> vehicleIds) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < vehicleIds.size(); i++) {
            jsonArray.put(vehicleIds.get(i).getId());
        }
        return jsonArray;
    }

    /**
     * Each payload entry becomes a row that is cached by id and appended to the shown list, so
     * rows from one request add to those already shown instead of replacing them.
     */
    private void checkAndFillDistanceTravelledData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("status") && jsonObject.getString("status").equals("SUCCESS")) {
                if (jsonObject.has("payLoad")) {
                    JSONArray vehicalsArray = jsonObject.getJSONArray("payLoad");
                    for (int i = 0; i < vehicalsArray.length(); i++) {
                        DistanceTravelledModel model = new DistanceTravelledModel();
                        JSONObject object = vehicalsArray.getJSONObject(i);

                        // Null or absent fields are skipped and leave the model's own defaults.
                        if (!object.isNull("id")) {
                            model.id = object.getLong("id");
                        }

                        if (!object.isNull("firstName")) {
                            model.name = object.getString("firstName");
                        }

                        if (!object.isNull("distance")) {
                            // Distance is kept as display text with a unit suffix, e.g. "12.5"
                            // becomes "12.5 km"; the export writes this same text.
                            model.distance = object.getString("distance") + " km";
                        }

                        distanceTravelledMap.put(model.id, model);
                        distanceTravelledModels.add(model);
                    }
                    // Rows parsed before a JSONException stay in the list and the cache, and the
                    // final notify below still shows them.
                    notifyDataSetChanged();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /* Distance Travelled Adapter */

    final class DistanceTravelledAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * List being drawn; it starts as the fragment's shared list and is replaced by each filter
         * result.
         */
        ArrayList<DistanceTravelledModel> distTravellList;
        /**
         * Same object as the fragment's shared list, so it includes rows added later; an empty
         * query restores it.
         */
        ArrayList<DistanceTravelledModel> distTravelListAll;

        public DistanceTravelledAdapter(ArrayList<DistanceTravelledModel> distTravellList) {
            this.distTravellList = distTravellList;
            this.distTravelListAll = distTravellList;
        }

        @Override
        public int getItemCount() {
            return distTravellList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mActivity.getLayoutInflater().inflate(R.layout.item_view_distance_travelled_report, parent, false);
            RecyclerView.ViewHolder holder = new DistanceTravelledViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            DistanceTravelledViewHolder distanceTravelledViewHolder = (DistanceTravelledViewHolder) holder;
            // The name cell's text and background colors come from the model's color pair.
            DistanceTravelledModel model = distTravellList.get(position);
            distanceTravelledViewHolder.vehicleNameView.setText(model.name);
            distanceTravelledViewHolder.vehicleNameView.setTextColor(model.getColorCombo().getSecond());
            distanceTravelledViewHolder.vehicleNameView.setBackgroundColor(model.getColorCombo().getFirst());
            distanceTravelledViewHolder.distanceView.setText(model.distance);
        }

        @Override
        public Filter getFilter() {
            // Copied when getFilter is called; the query listener calls getFilter on each change,
            // so each pass searches the rows present at that moment.
            final ArrayList<DistanceTravelledModel> snapshot = new ArrayList<>(distTravelListAll);
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String charString = constraint.toString();
                    ArrayList<DistanceTravelledModel> resultList;
                    if (charString.isEmpty()) {
                        resultList = distTravelListAll;
                    } else {
                        ArrayList<DistanceTravelledModel> filteredList = new ArrayList<>();
                        for (DistanceTravelledModel model : snapshot) {
                            // Case-insensitive substring match on the name, e.g. query "tr" keeps
                            // "Truck 7" and drops "Van 2".
                            if (model.name.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(model);
                            }
                        }
                        resultList = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = resultList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // After a non-empty query the adapter draws a separate list, so rows added to
                    // the shared list later stay hidden until the query is cleared.
                    distTravellList = (ArrayList<DistanceTravelledModel>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        final class DistanceTravelledViewHolder extends RecyclerView.ViewHolder {

            CustomFontTextView vehicleNameView;
            CustomFontTextView distanceView;

            public DistanceTravelledViewHolder(View v) {
                super(v);
                vehicleNameView = v.findViewById(R.id.tv_vehicle_name);
                distanceView = v.findViewById(R.id.tv_total_distance_travelled);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the host's items from appearing alongside this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.download_menu, menu);
        MenuItem item = menu.findItem(R.id.item_search);
        if (item != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setHint(getResources().getString(R.string.enter_vehicle_name));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white_20per_transparent));

            // Bold or normal is chosen once, from whatever text the field holds when the menu is
            // built.
            if (searchEditText.getText().toString().length() == 0) {
                searchEditText.setTypeface(searchEditText.getTypeface(), Typeface.NORMAL);
            } else {
                searchEditText.setTypeface(searchEditText.getTypeface(), Typeface.BOLD);
            }
            searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            View searchPlate = searchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs asynchronously, so the notify below redraws the current list
                    // and the filtered one appears when publishResults runs.
                    adapter.getFilter().filter(newText);
                    notifyDataSetChanged();
                    return false;
                }
            });

            SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
            // Search configuration is taken from the host activity's component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.item_download) {
            // Passing ask as true makes the permission check run before any export.
            startDownloadService(true, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The null check covers callbacks that can arrive before onCreateView creates the adapter.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /* -- All code related to Check permission and start service on that if permission allowed -- */

    private void startDownloadService(boolean ask, boolean startService) {

        // With ask set, missing storage permissions are requested with request code 2 and the
        // method returns; if both are held, the export proceeds.
        if (ask) {
            Set<String> permsReq = new HashSet<>();

            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permsReq.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permsReq.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permsReq.isEmpty()) {
                // The runtime permission request API exists only from Android M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(permsReq.toArray(new String[permsReq.size()]), 2);
                }
                return;
            }
            startService = true;
        }

        // Exports when "All" is selected even with no rows, or when a single vehicle has at least
        // one shown row.
        if (startService && (isAllData || !distanceTravelledModels.isEmpty())) {
            handleSaveAndExportExcelForDistanceTravelled(distanceTravelledModels);
        }
    }

    private void handleSaveAndExportExcelForDistanceTravelled(final ArrayList<DistanceTravelledModel> distanceTravelledModels) {
        // doInBackground builds the file name and writes the workbook on a pool thread;
        // onPostExecute then opens the share sheet on the main thread.
        new AsyncTask() {
            File outputFile;

            @Override
            protected void onPostExecute(Object message) {
                super.onPostExecute((String) message);

                // Sharing is skipped when the fragment has lost its activity or no file exists,
                // including when writing failed and the file was deleted.
                if (mActivity != null && outputFile != null && outputFile.exists()) {
                    if (isAllData) {

                        String extraSubject = "All Vehicle" + " " + mActivity.getResources().getString(R.string.distance_travelled_report);
                        String extraText = "All Vehicle" + " " + mActivity.getResources().getString(R.string.distance_travelled_report) + mActivity.getResources().getString(R.string.share_message);

                        AppUtils.showShareOpenSheet(mActivity, outputFile, extraSubject, extraText);
                    } else {
                        // Single-vehicle labels use the first row's name.
                        String extraSubject = distanceTravelledModels.get(0).name + " " + mActivity.getResources().getString(R.string.distance_travelled_report);
                        String extraText = distanceTravelledModels.get(0).name + " " + mActivity.getResources().getString(R.string.distance_travelled_report) + " "
                                + mActivity.getResources().getString(R.string.share_message);

                        AppUtils.showShareOpenSheet(mActivity, outputFile, extraSubject, extraText);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Raises this worker thread's priority while the workbook is built.
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

                // English locale keeps the dd-MM-yyyy digits and separators fixed whatever the
                // device language.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                String fromDate = dateFormat.format(new Date(startTime));
                String toDate = dateFormat.format(new Date(endTime));

                StringBuilder fileName = null;

                if (isAllData) {
                    fileName = new StringBuilder("All Vehicle Distance Traveled Report");
                } else {
                    fileName = new StringBuilder(distanceTravelledModels.get(0).name + " Distance Traveled Report");
                }


                // Bounds on the same formatted day append the day and a second label. Example:
                // vehicle "Van" on day D gives "Van Distance Traveled ReportDVan Distance Traveled
                // Report.xls"; a range from D1 to D2 gives "Van Distance Traveled Report from: D1
                // to D2.xls".
                if (fromDate.equalsIgnoreCase(toDate)) {
                    if (isAllData) {
                        fileName.append(fromDate);
                        fileName.append(" All Vehicle Distance Traveled Report.xls");
                    } else {
                        fileName.append(fromDate);
                        fileName.append(distanceTravelledModels.get(0).name + " Distance Traveled Report.xls");
                    }
                } else {
                    fileName.append(" from: ");
                    fileName.append(fromDate);
                    fileName.append(" to ");
                    fileName.append(toDate);
                    fileName.append(".xls");
                }

                // outputFile is set on the worker thread and read in onPostExecute.
                outputFile = saveExcelFileForDistanceTravelledReport(mActivity, fileName.toString(), distanceTravelledModels);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Builds an HSSF (.xls) workbook with the title in row 0, headers in row 1 and one row per
     * model from row 2, then writes it to the reports directory under the given name.
     */
    public File saveExcelFileForDistanceTravelledReport(Context context, String fileName, ArrayList<DistanceTravelledModel> distanceTravelledModels) {

        Workbook wb = new HSSFWorkbook();
        Cell cell = null;
        DateFormat sdfHourMin = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Sheet distanceTravelledSheet = null;

        if (isAllData) {
            distanceTravelledSheet = wb.createSheet("All Vehicle Distance Travelled Report");
        } else {
            // Sheet name and title use the fragment field's first row while the data rows come
            // from the parameter; from startDownloadService both are the same list.
            distanceTravelledSheet = wb.createSheet(this.distanceTravelledModels.get(0).name + " Distance Travelled Report");
        }

        // Title row
        Row row = distanceTravelledSheet.createRow(0);
        cell = row.createCell(0);
        if (isAllData) {
            cell.setCellValue("All Vehicles Distance Travelled Report for date : " + dateFormat.format(new Date(startTime)) + " to " + dateFormat.format(new Date(endTime)));
        } else {
            cell.setCellValue(this.distanceTravelledModels.get(0).name + " Distance Travelled Report for date : " + dateFormat.format(new Date(startTime)) + " to " + dateFormat.format(new Date(endTime)));
        }

        // Data rows start below the title and the header row.
        int rowIndex = 2;

        row = distanceTravelledSheet.createRow(1);
        cell = row.createCell(0);
        cell.setCellValue("Vehicle Name");
        cell = row.createCell(1);
        cell.setCellValue("Distance Travelled (Km)");

        // POI widths are in 1/256 of a character, so these give roughly 58 and 29 characters.
        distanceTravelledSheet.setColumnWidth(0, (15 * 1000));
        distanceTravelledSheet.setColumnWidth(1, (15 * 500));

        for (int i = 0; i < distanceTravelledModels.size(); i++) {
            DistanceTravelledModel distanceTravelledModel = distanceTravelledModels.get(i);
            row = distanceTravelledSheet.createRow(rowIndex);
            rowIndex++;

            cell = row.createCell(0);
            cell.setCellValue(distanceTravelledModel.name);
            cell = row.createCell(1);
            // Distance is written as text with its " km" suffix, not as a number.
            cell.setCellValue(distanceTravelledModel.distance);
        }

        File file = new File(AppUtils.getReportsDir(), fileName);
        // Removes any earlier report of the same name before writing.
        file.delete();
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            wb.write(out);
            Log.w("FileUtils", "Writing file" + file);
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
            // A failed write deletes the partial file, but the File is still returned; the
            // exists() check in onPostExecute then skips sharing.
            file.delete();
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            file.delete();
        } finally {
            try {
                // The stream is closed whether or not the write succeeded.
                if (null != out)
                    out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return file;
    }
}
