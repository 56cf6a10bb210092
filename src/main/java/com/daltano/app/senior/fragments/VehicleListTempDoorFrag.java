/*
 * Shows a searchable list of vehicle cards with live status, address, temperature and door sensor
 * views, fuel level and distance, all loaded from a fleet server. Creation and pull-to-refresh
 * post an unfiltered or a filter-tagged request to the same status endpoint. checkAndFillFuelData
 * then rebuilds vehicleModels in place, and the adapter reads that same list object. When
 * scrolling settles, rows on screen that have not been fetched yet go to two further requests,
 * whose answers fill fuelLevelMap and distanceTravellMap for the row binder. Addresses are
 * resolved lazily per row on a background task and cached in addressHashMap.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.CustomLatLng;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.DeviceNameModel;
import com.daltano.app.senior.model.FuelDashboardModel;
import com.daltano.app.senior.model.VehicleModel;
import com.daltano.app.senior.temperature.DoorStatusItem;
import com.daltano.app.senior.temperature.TemperatureStatusItem;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an AppCompatActivity, because onCreateView casts getActivity() to one. Tapping
 * a card finishes that activity with a result.
 */
public class VehicleListTempDoorFrag extends CustomFragment {

    /**
     * Built in onCreateView, but resolveAddress creates its own Geocoder for each lookup rather
     * than reading this field.
     */
    Geocoder geocoder;
    /**
     * Read from the fragment arguments. They choose between the unfiltered load and the filtered
     * load, and which "filter" value getDataFromServerFilter sends.
     */
    boolean isIdle, isNetwork, isRunning, isStatic;
    AppCompatActivity mActivity;
    /**
     * Maps CustomLatLng.toString() to a resolved address. A key with a null value means a lookup
     * for that position is still running. Both the lookup task and the row binder read it.
     */
    public Map<String, String> addressHashMap = AppUtils.createLruCache(100);
    /**
     * The adapter holds this exact list as allModels, so checkAndFillFuelData must clear and
     * refill it in place rather than replace it.
     */
    ArrayList<VehicleModel> vehicleModels = new ArrayList<>();
    /**
     * Gains one FuelDashboardModel for each item of every successful fuel-level payload.
     */
    ArrayList<FuelDashboardModel> fuelDashboardModel = new ArrayList<>();
    /**
     * Current fuel keyed by the payload's "parentId". onBindViewHolder looks it up with
     * VehicleModel.getParentId().
     */
    HashMap<Long, Double> fuelLevelMap = new HashMap<>();
    /**
     * Distance keyed by the payload's "id". onBindViewHolder looks it up with
     * VehicleModel.getId(), unlike the fuel map.
     */
    HashMap<Long, Double> distanceTravellMap = new HashMap<>();
    /**
     * Records each parentId already sent for fuel and distance, so scrolling back over rows does
     * not request them again. Pull-to-refresh clears it.
     */
    HashMap<Long, VehicleModel> sortedPositionMap = new HashMap<>();
    CardAdapter adapter;
    SwipeRefreshLayout srl_temperature_status;
    RecyclerView recyclerView;
    /**
     * Kept so that checkAndHandleNoRecordException can find the empty-list placeholder after
     * onCreateView returns.
     */
    View returnView;
    /**
     * Cleared once the first scroll callback with rows on screen triggers their first fetch.
     */
    boolean firstTimeOnScreen = true;

    /**
     * Reads the mode flags, sets up the list and the refresh control, then starts the first load.
     * The load is started last so that the adapter and srl_temperature_status already exist when
     * its callback uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.view_temperature_status, container, false);
        mActivity = (AppCompatActivity) getActivity();
        // Falls back to the default locale when the configuration has none, so the Geocoder is
        // never given a null locale.
        Locale currLocale = mActivity.getResources().getConfiguration().locale;
        setHasOptionsMenu(true);
        // Without arguments all four flags stay false, and the unfiltered temperature load is
        // used.
        if (getArguments() != null) {
            isIdle = getArguments().getBoolean("isIdle", false);
            isNetwork = getArguments().getBoolean("isNetwork", false);
            isRunning = getArguments().getBoolean("isRunning", false);
            isStatic = getArguments().getBoolean("isStatic", false);

        }
        if (currLocale == null) {
            currLocale = Locale.getDefault();
        }
        geocoder = new Geocoder(mActivity, currLocale);

        // Recycler view set up
        initRecyclerView(returnView);
        srl_temperature_status = returnView.findViewById(R.id.srl_temperature_status);
        // The spinner of the pull-to-refresh control cycles through these three colours.
        srl_temperature_status.setColorSchemeColors(getResources().getColor(R.color.pink_500),getResources().getColor(R.color.indigo_500),
                getResources().getColor(R.color.lime_500));
        // All four flag branches call the same filtered load, because getDataFromServerFilter
        // reads the flags itself. Only the no-flag case takes the unfiltered path.
        srl_temperature_status.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isIdle) {
                    getDataFromServerFilter(mActivity);
                } else if (isRunning) {
                    getDataFromServerFilter(mActivity);
                } else if (isStatic) {
                    getDataFromServerFilter(mActivity);
                } else if (isNetwork) {
                    getDataFromServerFilter(mActivity);
                } else {
                    getTemperatureDataFromServer(mActivity);
                }
                // Clearing sortedPositionMap lets rows be fetched again. firstTimeOnScreen is not
                // reset here, so new fuel and distance requests wait until a scroll next settles.
                fuelLevelMap.clear();
                distanceTravellMap.clear();
                sortedPositionMap.clear();
            }
        });

        // Same mode choice as the refresh listener, run once when the view is created.
        if (isIdle) {
            getDataFromServerFilter(mActivity);
        } else if (isRunning) {
            getDataFromServerFilter(mActivity);
        } else if (isStatic) {
            getDataFromServerFilter(mActivity);
        } else if (isNetwork) {
            getDataFromServerFilter(mActivity);
        } else {
            getTemperatureDataFromServer(mActivity);
        }
        return returnView;
    }

    /**
     * The adapter is given vehicleModels itself, so refills made by checkAndFillFuelData appear
     * after a notify. The scroll listener casts the layout manager to GridLayoutManager, so the
     * manager must stay of that type. A span count of 1 gives a single column.
     */
    public void initRecyclerView(View myView) {
        recyclerView = myView.findViewById(R.id.rv_temperature_status);
        adapter = new CardAdapter(vehicleModels);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Drives the lazy fuel and distance requests. Each request covers only the range of rows that
     * are visible.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The four positions can be RecyclerView.NO_POSITION (-1) when no row is laid out.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(firstVisibleItemPosition));
            sb.append(",");
            sb.append(String.valueOf(firstCompletelyVisiblePosition));
            sb.append(",");
            sb.append(String.valueOf(lastVisibleItemPosition));
            sb.append(",");
            sb.append(String.valueOf(lastCompletelyVisiblePosition));
            sb.append(".");
            // Waits for the scroll to settle, so one fling triggers a single request for its final
            // visible range, not one per frame.
            boolean canScrollVertical = newState == RecyclerView.SCROLL_STATE_IDLE;
            if (canScrollVertical) {
                getListIndexOnScrolled(firstVisibleItemPosition, lastVisibleItemPosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(firstVisibleItemPosition));
            sb.append(",");
            sb.append(String.valueOf(firstCompletelyVisiblePosition));
            sb.append(",");
            sb.append(String.valueOf(lastVisibleItemPosition));
            sb.append(",");
            sb.append(String.valueOf(lastCompletelyVisiblePosition));
            sb.append(".");
            // The idle-state callback fires only after the user scrolls. Running this once on the
            // first scroll callback that shows rows fetches data for the rows visible at first.
            if (firstTimeOnScreen && firstVisibleItemPosition >= 0) {
                getListIndexOnScrolled(firstVisibleItemPosition, lastVisibleItemPosition);
                firstTimeOnScreen = false;
            }
        }
    };

    /**
     * Slices the visible range out of filteredModels, keeps only vehicles whose parentId is not
     * yet in sortedPositionMap, and sends that batch to both the fuel and the distance requests.
     * Marking each parentId before the requests return means a second settle over the same rows
     * sends nothing.
     */
    private void getListIndexOnScrolled(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        try {
            // The subList end is exclusive, hence the +1. For example, visible rows 3 to 7 give 5
            // vehicles. The positions index the rows shown, which a search filters.
            List<VehicleModel> vehicleInList = adapter.filteredModels.subList(firstVisibleItemPosition, lastVisibleItemPosition + 1);
            ArrayList<VehicleModel> filteredVehicleList = new ArrayList<>();
            for (VehicleModel item : vehicleInList) {
                // Deduplicates by parentId. A second vehicle with the same parentId in the range
                // is skipped as well.
                if (!sortedPositionMap.containsKey(item.getParentId())) {
                    filteredVehicleList.add(item);
                    sortedPositionMap.put(item.getParentId(),item);
                }
            }
            // An empty batch, such as when every visible row is already fetched, sends no request.
            if (!filteredVehicleList.isEmpty()) {
                getFuelLevelFromServer(mActivity, filteredVehicleList);
                getDistanceTravelledFromServer(mActivity, filteredVehicleList);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the parentIds of the given vehicles and, on a SUCCESS status, hands the body to
     * checkAndFillFuelLevelData. Inside the callback, the parameter named mActivity shadows the
     * field, so the field is reached through VehicleListTempDoorFrag.this.
     */
    public void getFuelLevelFromServer(AppCompatActivity mActivity, ArrayList<VehicleModel> vehicleModels) {
        // When offline, it shows a retry prompt and returns. The prompt's start callback repeats
        // this same call with the same batch, and its stop callback finishes the host activity.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetRetry(mActivity, new Lifecycle() {
                @Override
                public void start() {
                    getFuelLevelFromServer(mActivity, vehicleModels);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
            return;
        }

        // Request body example: vehicles with parentIds 11 and 12 give {"vehicleList":[11,12]}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vehicleList", vehicleList(vehicleModels));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(mActivity).post("https://app.fleettracker.example/fuel-sensor/current-level", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // Any response ends the pull-to-refresh spinner, because a refresh can end with
                // this request.
                srl_temperature_status.setRefreshing(false);
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject current_level = new JSONObject(response.body);
                        if (current_level.has("status") && current_level.getString("status").equals("SUCCESS")) {
                            JSONObject jsonObj_current_level = new JSONObject(response.body);
                            checkAndFillFuelLevelData(jsonObj_current_level);
                        } else if (current_level.has("err")) {
                            JSONObject jsonError = current_level.getJSONObject("err");
                            // An error with code ERR01, or with a null code, produces no toast.
                            // Other codes show errorMessage when it is present.
                            if (!jsonError.isNull("errorCode") && (!jsonError.getString("errorCode").equals("ERR01"))) {
                                if (jsonError.has("errorMessage")) {
                                    String errorMsg = jsonError.getString("errorMessage");
                                    AppUtils3.showToast(VehicleListTempDoorFrag.this.mActivity, errorMsg, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    if (VehicleListTempDoorFrag.this.mActivity == null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(VehicleListTempDoorFrag.this.mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts vehicle ids, not parentIds, together with a time window from the AppUtils day helpers.
     * On a SUCCESS status it fills distanceTravellMap through checkAndFillDistanceTravelledData.
     * Its offline handling and response branches match getFuelLevelFromServer, except that any
     * error code with a message is shown.
     */
    public void getDistanceTravelledFromServer(AppCompatActivity mActivity, ArrayList<VehicleModel> vehicleModels) {
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetRetry(mActivity, new Lifecycle() {
                @Override
                public void start() {
                    getDistanceTravelledFromServer(mActivity, vehicleModels);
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
            // vehicleListForId sends getId() values, which match the "id" keys that come back in
            // the payload.
            jsonObject.put("vehicleList", vehicleListForId(vehicleModels));
            // Both bounds come from AppUtils and are sent as "startTime" and "endTime" alongside
            // the list.
            long startTime = AppUtils.getStartOfDayMillis();
            long endTime = AppUtils.getEndOfDayMillis();
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(mActivity).post("https://app.fleettracker.example/business/vehicles-distance-travelled/filter", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                srl_temperature_status.setRefreshing(false);
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject current_level = new JSONObject(response.body);
                        if (current_level.has("status") && current_level.getString("status").equals("SUCCESS")) {
                            JSONObject jsonObj_current_level = new JSONObject(response.body);
                            checkAndFillDistanceTravelledData(jsonObj_current_level);
                        } else if (current_level.has("err")) {
                            JSONObject jsonError = current_level.getJSONObject("err");
                            if (jsonError.has("errorMessage")) {
                                String errorMsg = jsonError.getString("errorMessage");
                                AppUtils3.showToast(VehicleListTempDoorFrag.this.mActivity, errorMsg, Toast.LENGTH_LONG);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    if (VehicleListTempDoorFrag.this.mActivity == null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(VehicleListTempDoorFrag.this.mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies each payload entry's id and distance into distanceTravellMap, which onBindViewHolder
     * reads by vehicle id.
     */
    private void checkAndFillDistanceTravelledData(JSONObject object) {
        try {
            if (object.has("status") && object.getString("status").equals("SUCCESS") && object.has("payLoad")) {
                JSONArray jsonArray = object.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonFuel = jsonArray.getJSONObject(i);
                    // Entries whose id or distance is JSON null are skipped, and their rows keep
                    // whatever text the layout already shows.
                    if (!jsonFuel.isNull("id") && (!jsonFuel.isNull("distance"))) {
                        distanceTravellMap.put(jsonFuel.getLong("id"), jsonFuel.getDouble("distance"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing fails partway, so entries stored before the failure still reach
        // the screen.
        notifyDataSetChanged();
    }

    /**
     * Builds a FuelDashboardModel for each payload item and records its currentFuel in
     * fuelLevelMap under the item's parentId. The rows then show it through notifyDataSetChanged.
     */
    private void checkAndFillFuelLevelData(JSONObject object) {
        try {
            if (object.has("status") && object.getString("status").equals("SUCCESS") && object.has("payLoad")) {
                JSONArray jsonArray = object.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    FuelDashboardModel tempModel = new FuelDashboardModel();
                    JSONObject jsonFuel = jsonArray.getJSONObject(i);
                    // Android's getString turns a JSON null into the text "null", so this check
                    // skips both JSON null and the literal string.
                    if (jsonFuel.has("firstName") && (!jsonFuel.getString("firstName").equalsIgnoreCase("null"))) {
                        tempModel.vehicleName = jsonFuel.getString("firstName");
                    }
                    if (jsonFuel.has("parentId") && (!jsonFuel.getString("parentId").equalsIgnoreCase("null"))) {
                        // The parentId is stored in updatedTime, and that same value is later used
                        // as the fuelLevelMap key.
                        tempModel.updatedTime = jsonFuel.getLong("parentId");
                    }
                    if (jsonFuel.has("data")) {
                        JSONObject jsonData = jsonFuel.getJSONObject("data");
                        if (jsonData.has("lastDataDate") && (!jsonData.getString("lastDataDate").equalsIgnoreCase("null"))) {
                            // Scaled by 1000, so a lastDataDate of 5 becomes 5000 in time.
                            tempModel.time = jsonData.getLong("lastDataDate") * 1000l;
                        }
                        if (jsonData.has("maxFuel") && (!jsonData.getString("maxFuel").equalsIgnoreCase("null"))) {
                            tempModel.maxFuelValue = jsonData.getInt("maxFuel");
                        } else {
                            // A missing or null maxFuel falls back to 350.
                            tempModel.maxFuelValue = 350;
                        }
                        if (jsonData.has("currentFuel") && (!jsonData.getString("currentFuel").equalsIgnoreCase("null"))) {
                            tempModel.fuelValue = jsonData.getDouble("currentFuel");
                            // If parentId was missing, updatedTime keeps its default value, and
                            // the fuel is stored under that key.
                            fuelLevelMap.put(tempModel.updatedTime, jsonData.getDouble("currentFuel"));
                        }
                        if (jsonData.has("currentSpeed") && (!jsonData.getString("currentSpeed").equalsIgnoreCase("null"))) {
                            tempModel.vehicleSpeed = jsonData.getInt("currentSpeed");
                        }
                    }
                    fuelDashboardModel.add(tempModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Collects getParentId() of each vehicle in list order, for the fuel request.
     */
    private JSONArray vehicleList(ArrayList<VehicleModel> vehicleModels) throws JSONException {
        JSONArray vehicleList = new JSONArray();
        for (int i = 0; i < vehicleModels.size(); i++) {
            vehicleList.put(vehicleModels.get(i).getParentId());
        }
        return vehicleList;
    }

    /**
     * Collects getId() of each vehicle in list order, for the distance request.
     */
    private JSONArray vehicleListForId(ArrayList<VehicleModel> vehicleModels) throws JSONException {
        JSONArray vehicleList = new JSONArray();
        for (int i = 0; i < vehicleModels.size(); i++) {
            vehicleList.put(vehicleModels.get(i).getId());
        }
        return vehicleList;
    }

    /**
     * Unfiltered load of every vehicle for the stored parentId. It shows a progress dialog that
     * cannot be cancelled and dismisses it in the response callback, whatever the outcome.
     */
    public void getTemperatureDataFromServer(AppCompatActivity activity) {
        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            AppUtils3.showInternetRetry(activity, new Lifecycle() {
                @Override
                public void start() {
                    getTemperatureDataFromServer(activity);
                }

                @Override
                public void stop() {
                    getActivity().finish();
                }
            });
            return;
        }
        // Created only after the connectivity check, so no dialog is left open behind the retry
        // prompt.
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage(getResources().getString(R.string.loading_message));
        pd.show();
        pd.setCancelable(false);

        JSONObject jsonObject = new JSONObject();
        try {
            // The account's parentId comes from ChildPreferences. A JSONException here is only
            // logged, and the request is sent anyway.
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(activity).post("https://app.fleettracker.example/vehicle/status/location-and-devices", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                srl_temperature_status.setRefreshing(false);
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject current_level = new JSONObject(response.body);
                        if (current_level.has("status") && current_level.getString("status").equals("SUCCESS")) {
                            // Refills vehicleModels and then notifies, which also updates the
                            // no-record placeholder.
                            checkAndFillFuelData(new JSONObject(response.body));
                            notifyDataSetChanged();
                        } else if (current_level.has("err")) {
                            JSONObject jsonError = current_level.getJSONObject("err");
                            if (jsonError.has("errorMessage")) {
                                String errorMsg = jsonError.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  else if (response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                    if (mActivity == null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                // Dismissed on every branch, so a failed or unparseable response still releases
                // the non-cancellable dialog.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Same endpoint as getTemperatureDataFromServer, with a "filter" field added from the mode
     * flags. It has no connectivity check, and its dialog stays cancellable.
     */
    public void getDataFromServerFilter(AppCompatActivity activity) {
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage(getResources().getString(R.string.loading_message));
        pd.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            // The first true flag in this order wins. With both isRunning and isNetwork set, for
            // example, the body carries "unavailable".
            if (isIdle) {
                jsonObject.put("filter", "idle");
            } else if (isNetwork) {
                jsonObject.put("filter", "unavailable");
            } else if (isRunning) {
                jsonObject.put("filter", "running");
            } else if (isStatic) {
                jsonObject.put("filter", "switchedOff");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://app.fleettracker.example/vehicle/status/location-and-devices", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // The response is handled only while mActivity is set. Otherwise it skips the
                // spinner reset, the toasts and the dialog dismissal.
                if (mActivity != null) {
                    srl_temperature_status.setRefreshing(false);
                    // A null response or a null body is handled here. A null response shows the
                    // generic server error, and a null body shows nothing.
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            if (response.body != null) {
                                JSONObject responseJSON = new JSONObject(response.body);
                                if (responseJSON.has("status") && responseJSON.getString("status").equals("SUCCESS")) {
                                    checkAndFillFuelData(new JSONObject(response.body));
                                    notifyDataSetChanged();
                                } else if (responseJSON.has("err")) {
                                    JSONObject jsonError = responseJSON.getJSONObject("err");
                                    if (jsonError.has("errorMessage")) {
                                        String errorMsg = jsonError.getString("errorMessage");
                                        AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Replaces the contents of vehicleModels with one VehicleModel for each payload item. Each
     * model gets a view controller for every temperature device and every door device, created
     * here so that binding only has to attach ready-made views.
     */
    private void checkAndFillFuelData(JSONObject object) {
        // Cleared before the status check, so a response that lacks SUCCESS or payLoad leaves the
        // list empty and shows the placeholder.
        vehicleModels.clear();
        try {
            if (object.has("status") && object.getString("status").equals("SUCCESS") && object.has("payLoad")) {
                JSONArray jsonArray = object.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    VehicleModel tempModel = VehicleModel.fromJson(jsonArray.getJSONObject(i));
                    // A model without temperature devices keeps a null controller list, and
                    // onBindViewHolder then just empties that row's temperature area.
                    if (tempModel.getTemperatureDeviceList() != null && (!tempModel.getTemperatureDeviceList().isEmpty())) {
                        tempModel.setTempStatusControllers(new ArrayList<TemperatureStatusItem>());
                        for (DeviceNameModel deviceNameModel : tempModel.getTemperatureDeviceList()) {
                            TemperatureStatusItem temperatureStatusItem = new TemperatureStatusItem();
                            temperatureStatusItem.setDevice(deviceNameModel);
                            // Each controller inflates its own view with the activity and binds it
                            // to its device before it is stored on the model.
                            temperatureStatusItem.inflate(mActivity);
                            temperatureStatusItem.bind();
                            tempModel.getTempStatusControllers().add(temperatureStatusItem);
                        }
                    }
                    // Door devices are handled the same way as temperature devices, each with its
                    // own DoorStatusItem.
                    if (tempModel.getDoorDeviceList() != null && (!tempModel.getDoorDeviceList().isEmpty())) {
                        tempModel.setDoorStatusControllers(new ArrayList<DoorStatusItem>());
                        for (DeviceNameModel deviceNameModel : tempModel.getDoorDeviceList()) {
                            DoorStatusItem doorStatusItem = new DoorStatusItem();
                            doorStatusItem.setDevice(deviceNameModel);
                            doorStatusItem.inflate(mActivity);
                            doorStatusItem.bind();
                            tempModel.getDoorStatusControllers().add(doorStatusItem);
                        }
                    }
                    vehicleModels.add(tempModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes all rows and then the placeholder. Until the adapter exists, it does nothing.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Uses the full vehicleModels list, not the filtered rows. The placeholder therefore depends
     * on what the server returned, not on the search result.
     */
    private void checkAndHandleNoRecordException() {
        View noRecord = returnView.findViewById(R.id.layout_no_record_found);
        if (vehicleModels != null && vehicleModels.isEmpty()) {
            noRecord.setVisibility(View.VISIBLE);
        } else {
            noRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the vehicle's position into an address off the main thread. The result is written
     * to the model, to the TextView if that view still shows this vehicle, and to addressHashMap.
     */
    public void getAddressFromLocation(final VehicleModel vehicleModel, final TextView tv) {
        if (!(vehicleModel.getLatitude() >= -180 || vehicleModel.getLongitude() >= -180)) {
            return;
        }
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread, so latLng is set before resolveAddress runs and is still set when the result
        // arrives.
        AsyncTask<String, String, String> getAddress = new AsyncTask<String, String, String>() {
            private CustomLatLng latLng;

            @Override
            protected String doInBackground(String... params) {
                return resolveAddress();
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
                // A lookup that fails or comes back empty removes its pending marker, so the cache
                // keeps no entry for that position.
                if (mActivity == null || TextUtils.isEmpty(msg)) {
                    if (addressHashMap.containsKey(latLng.toString())) {
                        addressHashMap.remove(latLng.toString());
                    }
                    return;
                }
                vehicleModel.setAddress(msg);
                // Rows are recycled, so the text is set only if the TextView's tag is still this
                // model. Otherwise a late result would overwrite another vehicle's row.
                Object temp = tv.getTag();
                if (temp != null && temp.equals(vehicleModel)) {
                    tv.setText(msg);
                }
                addressHashMap.put(latLng.toString(), msg);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The position key is taken at start. A pending null entry is stored under it.
                latLng = new CustomLatLng(vehicleModel.getLatitude(), vehicleModel.getLongitude());
                // A null entry marks a lookup in progress
                addressHashMap.put(latLng.toString(), null);
            }

            private String resolveAddress() {
                // Raises the worker thread's priority so address lookups finish sooner.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                if (mActivity == null) {
                    return null;
                }
                Locale currLocale = mActivity.getResources().getConfiguration().locale;
                if (currLocale == null) {
                    currLocale = Locale.getDefault();
                }
                Geocoder geocoder = new Geocoder(mActivity, currLocale);
                try {
                    List<Address> addresses = geocoder.getFromLocation(vehicleModel.getLatitude(), vehicleModel.getLongitude(), 1);
                    StringBuilder msg = new StringBuilder("");
                    // Only the first match is used. No match, or a null list, gives an empty
                    // string, which onPostExecute treats as a failure.
                    Address address = addresses != null && addresses.size() > 0 ? addresses.get(0) : null;
                    if (address != null) {
                        int maxIndex = address.getMaxAddressLineIndex();
                        for (int i = 0; i <= maxIndex; i++) {
                            msg.append(address.getAddressLine(i));
                            msg.append(", ");
                        }
                    }

                    // Strip the last two characters
                    if (msg.length() >= 2) {
                        msg.delete(msg.length() - 2, msg.length());
                    }

                    return msg.toString();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // From Honeycomb onward, execute() runs tasks one after another, so the thread pool
        // executor is used to let the lookups for several rows run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getAddress.execute();
        }
    }

    /**
     * Replaces the host's menu with the download menu, hides its download item and wires the
     * search field to the adapter's filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items already in the menu, so only this fragment's items show.
        menu.clear();
        menuInflater.inflate(R.menu.download_menu, menu);
        menu.findItem(R.id.item_download).setVisible(false);
        MenuItem item = menu.findItem(R.id.item_search);
        if(item!=null) {
            // The action view is cast to the support SearchView, so the menu resource must declare
            // that class for item_search.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setHint(getResources().getString(R.string.enter_vehicle_name));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white_20per_transparent));
            // The text is normally empty when the menu is built, so this usually selects the
            // normal typeface.
            if (searchEditText.getText().toString().length() == 0) {
                searchEditText.setTypeface(searchEditText.getTypeface(), Typeface.NORMAL);
            } else {
                searchEditText.setTypeface(searchEditText.getTypeface(), Typeface.BOLD);
            }
            searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            View searchPlate = searchView.findViewById(R.id.search_plate);
            // Makes the search plate transparent, so the toolbar colour shows behind the text.
            searchPlate.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs on each keystroke. The filter's publishResults refreshes the
                    // rows when it finishes, and the call after it updates the placeholder
                    // straight away.
                    adapter.getFilter().filter(newText);
                    notifyDataSetChanged();
                    return false;
                }
            });
            // Links the search view to the searchable configuration of the host activity.
            SearchManager searchManager =
                    (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Binds vehicles to cards and filters them by vehicle number. allModels is the fragment's
     * vehicleModels list, and filteredModels is the list currently shown. Positions used for
     * scrolling and binding refer to filteredModels.
     */
    final class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> implements Filterable {

        ArrayList<VehicleModel> allModels;
        ArrayList<VehicleModel> filteredModels;

        /**
         * Both fields start as the same list object, so until a search runs, the rows shown are
         * exactly vehicleModels.
         */
        public CardAdapter(ArrayList<VehicleModel> models) {
            this.allModels = models;
            this.filteredModels = models;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_view_temperature_status, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Fills one card from filteredModels. The address comes from the model, from a new lookup
         * or from the cache. Fuel and distance appear only once their maps hold the vehicle.
         * Sensor views are moved into this card from the model's controllers.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final VehicleModel vehicleModel = filteredModels.get(position);
            // Times up to a week old show as relative text, and older ones show as a date, at a
            // resolution of one second.
            String startTime = DateUtils.getRelativeDateTimeString(mActivity, vehicleModel.getStartTime(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
            final String ignitionStatus = DateUtils.getRelativeDateTimeString(mActivity, vehicleModel.getIgnitionTime(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();

            holder.vehicleNameView.setText(vehicleModel.getVehicleNo());

            // A model with no address starts a lookup. The tag lets the lookup know whether this
            // view still shows the same vehicle when it finishes.
            if (TextUtils.isEmpty(vehicleModel.getAddress())) {
                holder.addressView.setTag(vehicleModel);
                holder.addressView.setText(vehicleModel.getAddress());
                getAddressFromLocation(vehicleModel, holder.addressView);
            }
            else {
                final CustomLatLng latLng = new CustomLatLng(vehicleModel.getLatitude(), vehicleModel.getLongitude());
                holder.addressView.setTag(vehicleModel);
                // After 500 ms, the cached address is applied only if the view still shows this
                // vehicle and the cache holds a non-empty value. A pending null entry is skipped.
                // Clearing the tag keeps a lookup that finishes later from overwriting the text.
                holder.addressView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (vehicleModel.equals(holder.addressView.getTag()) && addressHashMap.containsKey(latLng.toString())) {
                            holder.addressView.setTag(null);
                            String msg = addressHashMap.get(latLng.toString());
                            if (!TextUtils.isEmpty(msg)) {
                                holder.addressView.setText(msg);
                                vehicleModel.setAddress(msg);
                            }
                        }
                    }
                }, 500);
            }

            // The raw speed is multiplied by 3.6 before " km/h" is appended. For example, a raw
            // value of 10 shows as 36 km/h.
            holder.speedView.setText(String.valueOf(AppUtils.roundTo3Places(vehicleModel.getSpeed() * 3.6f)) + " km/h");
            holder.lastUpdateView.setText(startTime);
            holder.ignitionValueView.setText(getResources().getString(R.string.since) + " " + ignitionStatus);

            // Only the exact value "OFF" gives a red border and the switched-off label. Any other
            // value, including null, counts as on.
            if ("OFF".equals(vehicleModel.getIgnitionStatus())) {
                holder.borderView.setBackgroundColor(getResources().getColor(R.color.red_400));
                holder.ignitionLabelView.setText(getResources().getString(R.string.switch_off));
            } else {
                holder.borderView.setBackgroundColor(getResources().getColor(R.color.green_400));
                holder.ignitionLabelView.setText(getResources().getString(R.string.switch_on));
            }

            // The layout is always emptied first, so a recycled card never keeps sensor views from
            // the vehicle it showed before.
            if (vehicleModel.getTempStatusControllers() == null) {
                holder.temperatureLayout.removeAllViews();
            } else {
                holder.temperatureLayout.removeAllViews();
                for (TemperatureStatusItem temperatureStatusItem : vehicleModel.getTempStatusControllers()) {
                    // A view can have only one parent. A controller's view still attached to an
                    // older card is detached first, or addView would throw.
                    ViewGroup parent = (ViewGroup) temperatureStatusItem.getView().getParent();
                    if (parent != null) {
                        parent.removeView(temperatureStatusItem.getView());
                    }
                    holder.temperatureLayout.addView(temperatureStatusItem.getView());
                }
            }

            if (vehicleModel.getDoorStatusControllers() == null) {
                holder.doorStatusLayout.removeAllViews();
            } else {
                holder.doorStatusLayout.removeAllViews();
                for (DoorStatusItem doorStatusItem : vehicleModel.getDoorStatusControllers()) {
                    ViewGroup parent = (ViewGroup) doorStatusItem.getView().getParent();
                    if (parent != null) {
                        parent.removeView(doorStatusItem.getView());
                    }
                    holder.doorStatusLayout.addView(doorStatusItem.getView());
                }
            }
            // Fuel and distance are set only when their maps hold the vehicle. Otherwise the field
            // keeps whatever a recycled card showed before.
            if (fuelLevelMap.containsKey(vehicleModel.getParentId())){
                double fuelLevel = fuelLevelMap.get(vehicleModel.getParentId());
                holder.fuelLevelView.setText(String.valueOf(fuelLevel));
            }
            if (distanceTravellMap.containsKey(vehicleModel.getId())){
                double distance = distanceTravellMap.get(vehicleModel.getId());
                holder.distanceView.setText(String.valueOf(distance) + " km");
            }

            // Returns the vehicle's group id as "selectedGrpId" with RESULT_OK and closes the host
            // activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selectedGrpId",vehicleModel.getGroupId());
                    mActivity.setResult(Activity.RESULT_OK,returnIntent);
                    mActivity.finish();
                }
            });
        }

        /**
         * Each call returns a new Filter. performFiltering runs on a worker thread and
         * publishResults on the main thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String vehicleName = charSequence.toString();
                    ArrayList<VehicleModel> result;
                    // An empty query restores allModels itself, the same list object as
                    // vehicleModels.
                    if (vehicleName.isEmpty()) {
                        result = allModels;
                    } else {
                        ArrayList<VehicleModel> filteredList = new ArrayList<>();
                        for (VehicleModel row : allModels) {
                            // Case-insensitive substring match on the vehicle number. For example,
                            // "ab" matches "KAB 123".
                            if (row.getVehicleNo().toLowerCase().contains(vehicleName.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        result = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the list that is shown. Scroll positions and onBindViewHolder both
                    // read this list afterwards.
                    filteredModels = (ArrayList<VehicleModel>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            return filteredModels.size();
        }

        /**
         * Caches the card's child views, looked up once when the holder is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleNameView,distanceView, lastUpdateView, addressView,
                    ignitionLabelView, ignitionValueView, speedView, fuelLevelView;
            View borderView;
            LinearLayout temperatureLayout, doorStatusLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                vehicleNameView = itemView.findViewById(R.id.tv_vehicle_name);
                addressView = itemView.findViewById(R.id.tv_address);
                lastUpdateView = itemView.findViewById(R.id.tv_last_update);
                ignitionLabelView = itemView.findViewById(R.id.tv_ignition_lbl);
                ignitionValueView = itemView.findViewById(R.id.tv_ignition_value);
                speedView = itemView.findViewById(R.id.tv_speed_value);
                distanceView = itemView.findViewById(R.id.tv_distance_value);
                fuelLevelView = itemView.findViewById(R.id.tv_fuel_level);
                borderView = itemView.findViewById(R.id.bordercolor);
                temperatureLayout = itemView.findViewById(R.id.ll_temperature);
                doorStatusLayout = itemView.findViewById(R.id.ll_door_status);
            }
        }
    }
}
