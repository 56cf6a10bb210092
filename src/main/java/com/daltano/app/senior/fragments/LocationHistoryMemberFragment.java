/*
 * Shows one member's or vehicle's location history for a chosen day and exports it as an .xls
 * report. A child date selection fragment reports the picked day to a callback. getData then posts
 * the member and time range to the backend, and checkJsonAndFillAdapter parses the reply into
 * locationLogs. CardAdapter renders a header for the current location, followed by one card per
 * log entry. isFromReport decides whether vehicleMember or memberInfo supplies the member
 * everywhere. Addresses come from the platform Geocoder through a cache keyed by coordinates, and
 * the share item triggers the export path: it fetches, checks storage permissions, geocodes on a
 * background thread, writes the workbook with Apache POI and shares the file.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.CustomLatLng;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.callback.Session;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its view once and keeps it in returnView, so all list, header and export state lives in
 * the fields below for the fragment's lifetime.
 */
public class LocationHistoryMemberFragment extends CustomFragment {
    private static final String TAG = Logger.makeLogTag(LocationHistoryMemberFragment.class);
    /**
     * Static, so every instance shares it and it outlives this fragment. It is set from the first
     * measured map image as "<width>x<height>" through ViewUtils.formatDimension, and it replaces
     * the default 480x300 size in static map URLs.
     */
    static String dimensionForStaticMapAsperScreenSize;
    /**
     * Holds {width, height} of the first measured map image, where height is the width divided by
     * 1.5. For a width of 900 px the height is (int)(900 / 1.5) = 600. It stays null until a
     * pre-draw listener fills it, and after that each bind only applies sizes[1] as the image
     * height.
     */
    static int[] sizes;
    /**
     * Built in onCreateView over the same list object as locationLogs, so refilling that list and
     * notifying is how new data reaches the screen.
     */
    CardAdapter cardAdapter;
    ChildPreferences sessionManager;
    GroupMember memberInfo;
    /**
     * Cleared and refilled by every parsed response, and also read by the export through a copy.
     */
    protected ArrayList<LocationLogParent> locationLogs = new ArrayList<>();
    /**
     * Last day string passed to the date callback's save method.
     */
    String currDate;
    String groupType;
    GroupMember selfInfo = null;
    /**
     * Sum of every entry's distanceValue in the last parsed response. It is reset to 0 before
     * parsing and written as the report's Total Distance row.
     */
    int totalDistanceTravelled = 0;
    /**
     * Server's travellingTime total from extraPayload. The header shows it through
     * AppUtils.formatDuration only when it is positive.
     */
    int totalTravelledTime = 0;
    /**
     * Set true by the share item before the picker opens, so the next save callback fetches the
     * history endpoint and exports. Only the result for request code 675 sets it back to false.
     */
    boolean exportData = false;
    /**
     * Server's totalDistance from extraPayload, shown in the header. It is separate from
     * totalDistanceTravelled, which is summed locally and used in the report.
     */
    int totalTravelledDistace;
    VehicleMember vehicleMember;
    /**
     * Nulled in onDestroy. Network, geocoder and export callbacks test it before touching the UI.
     */
    private AppCompatActivity mActivity;
    /**
     * The first onCreateView inflates and wires everything while this is null. Later calls return
     * the same view without re-reading arguments or rebuilding the list.
     */
    private View returnView;
    /**
     * Viewer's parent id from the "parentId" argument, defaulting to 0. It is sent with each
     * request and compared with a member's parent id to tell whether the member is the viewer's
     * own device.
     */
    private long parId;
    private DateRangeSelection dateSelectionFragment;
    /**
     * Maps CustomLatLng.toString() of a point to its address, created by AppUtils.createLruCache
     * with 100 as argument. A key mapped to null marks a geocoder lookup still in flight.
     */
    private Map<String, String> addressHashMap = AppUtils.createLruCache(100);
    /**
     * When true, the member comes from vehicleMember; otherwise it comes from memberInfo, in both
     * data requests and rendering.
     */
    private boolean isFromReport;

    public LocationHistoryMemberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only on the first call; later calls skip straight to returning the cached
        // view.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.location_history_member_fragment, container, false);
            setHasOptionsMenu(true);
            mActivity = (AppCompatActivity) getActivity();
            sessionManager = ChildPreferences.getInstance(mActivity);
            // Reads the caller's extras. Without a bundle the member fields stay null, and
            // isFromReport and parId keep their defaults of false and 0.
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                selfInfo = (GroupMember) getArguments().get("selfInfo");
                memberInfo = (GroupMember) getArguments().get("memberInfo");
                vehicleMember = (VehicleMember) getArguments().get("vehicleMember");
                groupType = getArguments().getString("groupType");
                isFromReport = getArguments().getBoolean("isFromReport", false);
            }
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (isFromReport) {
                if (vehicleMember.getLocationLog() != null) {
                    // Start and End Time of Current location is same
                    if (vehicleMember.getLocationLog().getStartTime() != 0) {
                        // The header formats its relative "Updated" time from getEndTime, so
                        // copying the start time there makes it show when this location was first
                        // logged. A start time of 0 leaves the end time untouched.
                        vehicleMember.getLocationLog().setEndTime(vehicleMember.getLocationLog().getStartTime());
                    }
                    // An address containing "updated" in any letter case is cleared. The header
                    // binding then treats it as missing and resolves a real address through
                    // showAddress.
                    if (!TextUtils.isEmpty(vehicleMember.getLocationLog().getAddressString()) && vehicleMember.getLocationLog().getAddressString().toLowerCase().contains("updated")) {
                        vehicleMember.getLocationLog().setAddressString(null);
                    }
                }
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(vehicleMember.getName());
            } else {
                if (memberInfo.getLocationLog() != null) {
                    // Start and End Time of Current location is same
                    if (memberInfo.getLocationLog().getStartTime() != 0) {
                        // Same end-time copy as in report mode, applied to the group member's
                        // current location.
                        memberInfo.getLocationLog().setEndTime(memberInfo.getLocationLog().getStartTime());
                    }
                    // Same clearing of an "updated" address for the group member, so the header
                    // looks it up again.
                    if (!TextUtils.isEmpty(memberInfo.getLocationLog().getAddressString()) && memberInfo.getLocationLog().getAddressString().toLowerCase().contains("updated")) {
                        memberInfo.getLocationLog().setAddressString(null);
                    }
                }
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(memberInfo.getName());
            }
            // Vertical list: adapter position 0 is the header, and each later position p shows
            // locationLogs[p - 1].
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView recyclerView = returnView.findViewById(R.id.rcv_loc_member);
            recyclerView.setLayoutManager(mLayoutManager);
            // The adapter keeps a reference to this same list, not a copy, so
            // checkJsonAndFillAdapter's clear and add calls followed by notifyDataSetChanged
            // update the cards.
            cardAdapter = new CardAdapter(locationLogs);
            recyclerView.setAdapter(cardAdapter);
            // The day to open on: the "startTime" argument when the caller sends one, else today.
            initDateSelectionFrag(getArguments() != null && getArguments().containsKey("startTime") ? getArguments().getLong("startTime") : null);
        }

        return returnView;
    }

    /**
     * Configures the layout's frag_date_selection child for single days and registers the callback
     * that loads data. defaultDate may be null and is handed back to the picker through read().
     */
    private void initDateSelectionFrag(final Long defaultDate) {
        Recorder dateRangeCallback = new Recorder() {

            @Override
            public void save(final String date, final long startTime, final long endTime) {
                currDate = date;

                // Evaluation order matters: in report mode memberInfo is never read here.
                // Otherwise the request is skipped only when the member's parent id differs from
                // parId, the group type is SCHOOL and the member type is not DRIVER. For example,
                // a non-driver in another parent's school group gets no request, while a driver in
                // that group does.
                if (isFromReport || (parId == memberInfo.getParentId()) || !(groupType.equals(AppConstants.GroupType.SCHOOL.toString()) && !memberInfo.getMemberType().equals(AppConstants.MemberType.DRIVER.toString()))) {
                    // exportData is read when the callback fires, so a day picked right after
                    // tapping share goes to the export endpoint.
                    getData(date, startTime, endTime, exportData);
                }
            }

            @Override
            public Long read() {
                return defaultDate;
            }

            @Override
            public void write(String message) {
                // Messages the picker sends back are shown as a long toast.
                AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
            }
        };
        // The layout must contain this DateRangeSelection child; without it the following calls
        // throw.
        dateSelectionFragment = (DateRangeSelection) getChildFragmentManager().findFragmentById(R.id.frag_date_selection);
        dateSelectionFragment.setDateRangeEnabled(false);
        // Range length of one day minus a second: 86 400 000 - 1 000 = 86 399 000 ms.
        dateSelectionFragment.setInterval(TimeUnit.DAYS.toMillis(1) - 1000l);
        if (isFromReport) {
            // Days before the member joined are out of range, and the error message below is what
            // the picker is given alongside this limit.
            dateSelectionFragment.setMinDate(vehicleMember.getJoinedDate());
        } else {
            dateSelectionFragment.setMinDate(memberInfo.getJoinedDate());
        }
        dateSelectionFragment.setErrorMessage("Member was not part of the group");
        dateSelectionFragment.setDateChangeCallback(dateRangeCallback);
    }

    /**
     * Also invalidates the options menu so onPrepareOptionsMenu runs again with the new state. The
     * null check covers calls made before the adapter exists.
     */
    protected void notifyDataSetChanged() {
        mActivity.invalidateOptionsMenu();
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the member, parent and time range to the backend, then parses the reply into the list
     * on success. When export is true it uses the history endpoint and starts the report once the
     * data is in.
     */
    private void getData(final String date, final long startTime, final long endTime, final boolean export) {
        // The dialog is created for every request but shown only for exports, so plain day loads
        // run without a blocking spinner while an export cannot be cancelled.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        if (export) {
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        if (ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try {
                JSONObject json = new JSONObject();
                try {
                    json.put("parentId", parId);
                    json.put("startTime", startTime);
                    json.put("endTime", endTime);
                    if (isFromReport) {
                        json.put("memberId", vehicleMember.getMemberId());
                    } else {
                        json.put("memberId", memberInfo.getMemberId());
                    }
                    json.put("currentVersion", 19);
                    json.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
                    json.put("reportType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient client = ApiClient.getInstance(mActivity);
                // The export asks the history endpoint and a plain load asks the route-map
                // endpoint. Both replies go through the same parser below.
                String requestUrl = export ? "https://backend.example/group/get-location-history" : "https://backend.example/group/get-static-map-route-urls";
                client.post(requestUrl, json,
                        new ApiClient.ResponseCallback2() {
                            @Override
                            public void onResponse(ApiClient.ApiResponse response) {
                                // Replies that arrive after onDestroy find mActivity null and are
                                // dropped, including the dialog dismissal.
                                if (mActivity != null) {
                                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                        // Parses before notifying, so the adapter and the options
                                        // menu see the refreshed list and totals together.
                                        checkJsonAndFillAdapter(response.body, date, export);
                                        notifyDataSetChanged();
                                        if (export) {
                                            // Export starts only after a successful reply has
                                            // refilled locationLogs. A missing storage permission
                                            // defers it until onRequestPermissionsResult.
                                            startDownloadService(true, false);
                                        }
                                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                        // Only an explicit failure status shows a toast. A null
                                        // reply or any other status shows nothing, but the dialog
                                        // is still dismissed.
                                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                                    }

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: no request is sent and an alert is shown. The dialog is showing only for
            // exports, so only then does it need dismissing.
            AppUtils3.showInternetAlert(mActivity);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                return;
            }
        }
    }

    /**
     * Rebuilds locationLogs from a reply of the form {status, payLoad[], extraPayload{}, err{}}.
     * The list and the local distance sum are cleared first, so a failed or malformed reply leaves
     * the history empty.
     */
    protected void checkJsonAndFillAdapter(String response, String requestDate, boolean isToDisplaySaveButton) {
        locationLogs.clear();
        totalDistanceTravelled = 0;
        try {
            JSONObject jsonObj = new JSONObject(response);

            if (jsonObj.has("status")) {
                String status = jsonObj.getString("status");
                // The status comparison ignores case, so "SUCCESS" and "success" are treated the
                // same.
                if (status != null && status.equalsIgnoreCase("success")) {
                    if (jsonObj.has("payLoad") && jsonObj.getJSONArray("payLoad") instanceof JSONArray) {
                        JSONArray payload = jsonObj.getJSONArray("payLoad");
                        // An empty payLoad returns here, before extraPayload is read, so
                        // totalTravelledDistace and totalTravelledTime keep earlier values. The
                        // header hides them anyway while the list is empty.
                        if (payload.length() <= 0) {
                            return;
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        // Both sides use the dd-MM-yyyy pattern in the English locale, so this is
                        // true only when the requested day string equals today's.
                        boolean isToday = sdf.format(Calendar.getInstance().getTime()).equalsIgnoreCase(requestDate);
                        for (int i = 0; i < payload.length(); i++) {
                            JSONObject newJsonObj = payload.getJSONObject(i);
                            LocationLogParent parent = new LocationLogParent();
                            // Each field is copied only when its key exists. A missing key leaves
                            // the LocationLogParent default in place.
                            if (newJsonObj.has("latitude")) {
                                double lat = newJsonObj.optDouble("latitude");
                                parent.setLatitude(lat);
                            }
                            if (newJsonObj.has("longitude")) {
                                double lngitude = newJsonObj.optDouble("longitude");
                                parent.setLongitude(lngitude);
                            }
                            if (newJsonObj.has("locationProvider")) {
                                String provider = newJsonObj.getString("locationProvider");
                                parent.setProvider(provider);
                            }
                            if (newJsonObj.has("startTime")) {
                                long time = newJsonObj.optLong("startTime");
                                parent.setStartTime(time);
                            }
                            if (newJsonObj.has("endTime")) {
                                long time = newJsonObj.optLong("endTime");
                                parent.setEndTime(time);
                            }
                            if (newJsonObj.has("maxSpeed")) {
                                parent.setSpeed((float) newJsonObj.optDouble("maxSpeed"));
                            }

                            if (newJsonObj.has("distance")) {
                                parent.setDistance(newJsonObj.getString("distance"));
                            }
                            if (newJsonObj.has("locationType")) {
                                parent.setLocationType(newJsonObj.getString("locationType"));
                            }
                            // isNull is true both for a missing key and for an explicit JSON null,
                            // so a polyline is stored only when a real value is present.
                            if (!newJsonObj.isNull("polyLine")) {
                                parent.setPolyLine(newJsonObj.getString("polyLine"));
                            }
                            // distanceValue is stored through setBatteryLevel and added to the
                            // running sum. saveExcelFile later writes getBatteryLevel as each
                            // row's Trip Distance and the sum as Total Distance.
                            if (newJsonObj.has("distanceValue")) {
                                int batteryPercent = newJsonObj.optInt("distanceValue");
                                parent.setBatteryLevel(batteryPercent);
                                totalDistanceTravelled += batteryPercent;
                            }
                            if (newJsonObj.has("urlString")) {
                                String mapUrl = newJsonObj.getString("urlString");
                                // Server map URLs carry size=480x300, which is swapped for the
                                // measured size once a map image has been laid out. URLs parsed
                                // before any measurement keep 480x300.
                                if (!TextUtils.isEmpty(dimensionForStaticMapAsperScreenSize)) {
                                    mapUrl = mapUrl.replace("size=480x300", "size=" + dimensionForStaticMapAsperScreenSize);
                                }
                                parent.setMapUrl(mapUrl);
                            }
                            if (isFromReport) {
                                // For today's data, the first entry replaces the member's current
                                // location shown in the header. This is skipped when the member
                                // has the viewer's parent id, or when the entry has latitude and
                                // longitude both 0.
                                if (isToday && i == 0 && vehicleMember != null && vehicleMember.getParentId() != parId) {
                                    if (parent.getLatitude() != 0 || parent.getLongitude() != 0) {
                                        vehicleMember.setLocationLog(parent);
                                    }
                                }
                            } else {
                                if (isToday && i == 0 && memberInfo != null && memberInfo.getParentId() != parId) {
                                    if (parent.getLatitude() != 0 || parent.getLongitude() != 0) {
                                        memberInfo.setLocationLog(parent);
                                    }
                                }
                            }
                            // Every entry is listed, whether or not it also became the current
                            // location.
                            locationLogs.add(parent);
                        }
                    }
                    // Reached for any success reply whose payLoad is missing or non-empty. A
                    // missing extraPayload throws JSONException, which the catch below handles
                    // after the entries are already in the list.
                    JSONObject JsonObject = jsonObj.getJSONObject("extraPayload");
                    if (JsonObject.has("totalDistance")) {
                        totalTravelledDistace = JsonObject.optInt("totalDistance");
                    }
                    if (JsonObject.has("travellingTime")) {
                        totalTravelledTime = JsonObject.optInt("travellingTime");
                    }
                } else {
                    // Non-success replies show err.errorMessage as a toast when it is present and
                    // not empty. A missing err object shows nothing.
                    if (jsonObj.has("err")) {
                        JSONObject errJsonObj = jsonObj.getJSONObject("err");
                        String error = errJsonObj.getString("errorMessage");
                        errJsonObj.getString("errorCode");
                        if (!TextUtils.isEmpty(error)) {
                            AppUtils.showToast(mActivity, error);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure only logs; entries added before the failure stay in the list.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity is what the asynchronous callbacks test to know the fragment is
        // gone.
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Single accessor for the address cache, called from UI-thread binding and from the export's
     * background thread.
     */
    private synchronized Map<String, String> getAddressMap() {
        return addressHashMap;
    }

    /**
     * Builds a static map image URL centred on the point at zoom 15, with a mid-sized red marker
     * (%7C is the URL-encoded '|' between marker options). It uses 480x300 until a measured size
     * exists and takes the key from the google_api_key string resource. mActivity must be
     * non-null.
     */
    private String getMapUrl(final double lat, final double lng) {
        StringBuilder mapURLBuilder = new StringBuilder("https://maps.googleapis.com/maps/api/staticmap?" + "center=");
        mapURLBuilder.append(lat).append(",").append(lng).append("&");
        mapURLBuilder.append("zoom=15&size=");
        if (TextUtils.isEmpty(dimensionForStaticMapAsperScreenSize)) {
            mapURLBuilder.append("480x300");
        } else {
            mapURLBuilder.append(dimensionForStaticMapAsperScreenSize);
        }
        mapURLBuilder.append("&markers=size:mid%7Ccolor:FF0000%7C").append(lat).append(",").append(lng).append("&");
        mapURLBuilder.append("key=").append(mActivity.getString(R.string.google_api_key));
        Logger.logDebug("mapURL", mapURLBuilder.toString());
        // sent to the configured server like every other request
        return ApiClient.rewriteUrl(mapURLBuilder.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In report mode only the share item is handled; every other item, including call, goes to
        // the superclass.
        if (isFromReport) {
            if (item.getItemId() == R.id.item_share) {
                if (dateSelectionFragment != null) {
                    // Set before the picker opens so the resulting save callback requests and
                    // exports data.
                    exportData = true;
                    dateSelectionFragment.callDateRangePickerWithDefaultValues();
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.member_call) {
            // With no mobile number the call item is not consumed and falls through to the
            // superclass.
            if (!TextUtils.isEmpty(memberInfo.getMobileNo())) {

                AppUtils3.logEvent("MEMBER_CALL");
                // JET groups go through a confirmation dialog that needs the viewer's own number
                // too. If that number is empty nothing happens, but the item still counts as
                // handled.
                if (groupType.equalsIgnoreCase(AppConstants.GroupType.JET.toString())) {
                    if (!TextUtils.isEmpty(selfInfo.getMobileNo())) {
                        callDialogForCapacityViolation(selfInfo.getMobileNo(), memberInfo.getMobileNo(), memberInfo.getName());
                    }
                } else {
                    // Trimmed so surrounding spaces do not end up in the tel: URI.
                    String phoneNo = "tel:" + memberInfo.getMobileNo().trim();
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(phoneNo));
                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(dialIntent, 999);
                }
                return true;
            }
        } else if (item.getItemId() == R.id.item_share) {
            if (dateSelectionFragment != null) {
                exportData = true;
                dateSelectionFragment.callDateRangePickerWithDefaultValues();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point of the export. With checkPermissions true it first ensures read and write
     * storage permissions and then writes the report from a snapshot of locationLogs. In the shown
     * code it is always called as (true, false).
     */
    private void startDownloadService(final boolean checkPermissions, boolean isExport) {
        if (checkPermissions) {
            // Collects only the storage permissions not yet held, so an empty set means export can
            // proceed.
            HashSet<String> permissions = new HashSet();
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // Runtime permission requests exist only from API 23 (M). On older versions a
                // missing permission simply ends the call without exporting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The result arrives in onRequestPermissionsResult, which re-enters this
                    // method after a grant.
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                }
                return; // no permission granted
            }
            // Reached only when both permissions are held, so the passed isExport is overridden to
            // true.
            isExport = true;
        }
        if (isExport) {
            if (isFromReport) {
                if (vehicleMember != null) {
                    // Copies the list so a later reply clearing locationLogs does not change what
                    // the background task iterates. The entries themselves are shared, so
                    // addresses found for the export also appear on screen.
                    handleSaveAndExportExcel(vehicleMember, new ArrayList<>(locationLogs));
                }
            } else {
                if (memberInfo != null) {
                    handleSaveAndExportExcel(memberInfo, new ArrayList<>(locationLogs));
                }
            }
        }
    }

    /**
     * Geocodes the entries, names and writes the workbook off the main thread, then shares the
     * file on the main thread if it was written.
     */
    private void handleSaveAndExportExcel(final GroupMember member, final ArrayList<LocationLogParent> logs) {
        AsyncTask<String, String, Object> task = new AsyncTask<String, String, Object>() {
            private File excelFile;

            @Override
            protected void onPostExecute(Object s) {
                // doInBackground always returns null, and casting null to String does not throw.
                super.onPostExecute((String) s);
                // saveExcelFile deletes the file when writing fails, so a failed export shares
                // nothing. An export finishing after onDestroy is not shared either.
                if (mActivity != null && (excelFile != null && excelFile.exists())) {
                    AppUtils.shareFile(mActivity, excelFile);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(final String... params) {
                // Raised priority so geocoding and workbook writing finish sooner while the user
                // waits for the share sheet.
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                // Runs first so the Start Address and End Address columns are filled before the
                // rows are written.
                checkAndRetrieveAddress(logs);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                // Uses the picker's current range. In single-day mode both dates format to the
                // same day, which selects the shorter file name.
                String startdate = simpleDateFormat.format(new Date(dateSelectionFragment.getStartDate()));
                String endDate = simpleDateFormat.format(new Date(dateSelectionFragment.getEndDate()));
                String nameStr = member.checkAndGetName();
                StringBuilder reportFileName = new StringBuilder(nameStr);
                reportFileName.append("'s ");
                // Gives "<name>'s <dd-MM-yyyy> Location Report.xls" for one day, otherwise
                // "<name>'s  Location Report <start> to <end>.xls".
                if (startdate.equalsIgnoreCase(endDate)) {
                    reportFileName.append(startdate).append(" Location Report").append(".xls");
                } else {
                    reportFileName.append(" Location Report ").append(startdate).append(" to ").append(endDate).append(".xls");
                }
                excelFile = saveExcelFile(mActivity, reportFileName.toString(), logs);
                return null;
            }
        };
        // The thread-pool executor lets this run in parallel with other AsyncTasks instead of
        // queueing behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Fills empty start and end addresses for each log on the calling thread, using blocking
     * Geocoder calls and the shared cache. It is called from the export's background task and does
     * nothing once mActivity is null.
     */
    private void checkAndRetrieveAddress(ArrayList<LocationLogParent> logs) {
        final AppCompatActivity activity = mActivity;
        if (activity != null) {
            // Uses the app's configured locale so addresses match the UI language, falling back to
            // the JVM default.
            Locale currentLocale = activity.getResources().getConfiguration().locale;
            if (currentLocale == null) {
                currentLocale = Locale.getDefault();
            }
            Geocoder geoCoder = new Geocoder(activity, currentLocale);
            for (LocationLogParent curParent : logs) {
                // Entries with no type or type STATIC are single points: one lookup fills both the
                // start and the end address.
                if (TextUtils.isEmpty(curParent.getLocationType()) || curParent.getLocationType().equalsIgnoreCase("STATIC")) {
                    try {
                        // Only empty addresses are looked up, so ones already found by header or
                        // row lookups are kept.
                        if (TextUtils.isEmpty(curParent.getAddressString())) {
                            String address = null;
                            CustomLatLng latLng = new CustomLatLng(curParent.getLatitude(), curParent.getLongitude());
                            // A key that is present but still pending holds null, which is then
                            // stored as the address.
                            if (getAddressMap().containsKey(latLng.toString())) {
                                address = getAddressMap().get(latLng.toString());
                            } else {
                                address = getAddressFromLocation(geoCoder, curParent.getLatitude(), curParent.getLongitude());
                                // The result is cached even when it is "" from an unresolvable
                                // point. showAddress treats that the same as a pending lookup.
                                getAddressMap().put(latLng.toString(), address);
                            }
                            curParent.setAddressString(address);
                            // A stationary entry starts and ends at the same place.
                            curParent.setEndAddress(address);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Decodes the encoded route into its points
                        List<LatLng> points = DirectionsParser.decodePolyline(curParent.getPolyLine());
                        // An empty decoded list makes get(0) throw; the catch below then leaves
                        // this entry's addresses as they were.
                        LatLng startPoint = points.get(0);
                        if (TextUtils.isEmpty(curParent.getAddressString())) {
                            String address = null;
                            CustomLatLng latLng = new CustomLatLng();
                            latLng.setLatLng(startPoint);
                            if (getAddressMap().containsKey(latLng.toString())) {
                                address = getAddressMap().get(latLng.toString());
                            } else {
                                address = getAddressFromLocation(geoCoder, startPoint.latitude, startPoint.longitude);
                                getAddressMap().put(latLng.toString(), address);
                            }
                            curParent.setAddressString(address);
                        }
                        // The end address is looked up only when the route has at least two points
                        // and no end address is set yet.
                        if (points.size() > 1 && TextUtils.isEmpty(curParent.getEndAddress())) {
                            LatLng endPoint = points.get(points.size() - 1);
                            String address = null;
                            CustomLatLng latLng = new CustomLatLng();
                            latLng.setLatLng(endPoint);
                            if (getAddressMap().containsKey(latLng.toString())) {
                                address = getAddressMap().get(latLng.toString());
                            } else {
                                address = getAddressFromLocation(geoCoder, endPoint.latitude, endPoint.longitude);
                                getAddressMap().put(latLng.toString(), address);
                            }
                            curParent.setEndAddress(address);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Asks the geocoder for at most one result and joins its address lines. An IOException from
     * the geocoder goes to the caller.
     */
    private String getAddressFromLocation(final Geocoder geoCoder, final double lat, final double lng) throws IOException {
        List<Address> addresses = geoCoder.getFromLocation(lat, lng, 1);
        StringBuilder addressBuilder = new StringBuilder();
        Address address = (addresses != null && addresses.size() > 0) ? addresses.get(0) : null;
        if (address != null) {
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped. Lines
            // "12 Main St" and "Springfield" give "12 Main St, Springfield" once the trailing ", "
            // is cut, and no result gives "".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressBuilder.append(address.getAddressLine(i)).append(", ");
            }
        }
        // before calling delete check length of string
        if (addressBuilder.length() >= 2)
            addressBuilder.delete(addressBuilder.length() - 2, addressBuilder.length());
        return addressBuilder.toString();
    }

    /**
     * Writes an HSSF (.xls) workbook with one sheet: a name row, a total distance row, column
     * headings, then one row per log from row 3 on. Returns the target File whether or not writing
     * succeeded.
     */
    public File saveExcelFile(Context context, String fileName, ArrayList<LocationLogParent> data) {
        //New Workbook
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = null;
        sheet = wb.createSheet("LocationLogs");
        // Row 0 holds the member's name, or the unavailable string when the chosen member object
        // is null.
        Row rowhead = sheet.createRow((short) 0);
        rowhead.createCell(0).setCellValue("Name: ");
        Cell nameCell = rowhead.createCell(1);
        if (isFromReport) {
            if (vehicleMember != null) {
                nameCell.setCellValue(vehicleMember.getName());
            } else {
                nameCell.setCellValue(mActivity.getString(R.string.unavailable));
            }
        } else {
            if (memberInfo != null) {
                nameCell.setCellValue(memberInfo.getName());
            } else {
                nameCell.setCellValue(mActivity.getString(R.string.unavailable));
            }
        }

        // Row 1 uses the locally summed distanceValue, formatted by
        // DirectionsParser.formatDistance with pattern ".###".
        Row distanceRow = sheet.createRow((short) 1);
        distanceRow.createCell(0).setCellValue("Total Distance");
        distanceRow.createCell(1).setCellValue(DirectionsParser.formatDistance(totalDistanceTravelled, ".###"));
        // Row 2 holds the headings; data columns 0 to 5 follow the same order below.
        Row columnsRow = sheet.createRow((short) 2);
        columnsRow.createCell(0).setCellValue("Start Address");
        columnsRow.createCell(1).setCellValue("End Address");
        columnsRow.createCell(2).setCellValue("Date");
        columnsRow.createCell(3).setCellValue("Start Time");
        columnsRow.createCell(4).setCellValue("End Time");
        columnsRow.createCell(5).setCellValue("Trip Distance");

        // Column widths are in 1/256 of a character: 15 * 500 = 7500, about 29 characters, for the
        // address columns, and 9 * 500 = 4500, about 17 characters, for the others.
        sheet.setColumnWidth(0, (15 * 500));
        sheet.setColumnWidth(1, (15 * 500));
        sheet.setColumnWidth(2, (9 * 500));
        sheet.setColumnWidth(3, (9 * 500));
        sheet.setColumnWidth(4, (9 * 500));
        sheet.setColumnWidth(5, (9 * 500));

        // Data starts below the three fixed rows, at sheet row 3.
        int row = 3;
        SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        for (int i = 0; i < data.size(); i++) {
            LocationLogParent parent = data.get(i);
            Row dataRow = sheet.createRow((short) row);
            row++;
            dataRow.createCell(0).setCellValue(parent.getAddressString());
            dataRow.createCell(1).setCellValue(parent.getEndAddress());
            // Date and start time come from getStartTime and the end time from getEndTime, all in
            // English-locale patterns.
            dataRow.createCell(2).setCellValue(dateSdf.format(new Date(parent.getStartTime())));
            dataRow.createCell(3).setCellValue(timeSdf.format(new Date(parent.getStartTime())));
            dataRow.createCell(4).setCellValue(timeSdf.format(new Date(parent.getEndTime())));
            // Trip distance is the per-entry distanceValue that the parser stored through
            // setBatteryLevel.
            dataRow.createCell(5).setCellValue(DirectionsParser.formatDistance(parent.getBatteryLevel(), ".###"));
        }

        // An earlier report with the same name is deleted first, so the new file replaces it.
        File file = new File(AppUtils.getReportsDir(), fileName);
        file.delete();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);
        } catch (IOException e) {
            // On any failure the partial file is removed, which is how the caller's exists() check
            // knows nothing usable was written.
            Log.w("FileUtils", "Error writing " + file, e);
            file.delete();
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            file.delete();
        } finally {
            try {
                // Closed in finally so the stream is released on success and on failure alike.
                if (null != os)
                    os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Re-entering with checkPermissions true re-tests
        // both storage permissions, so the export runs only once both are held.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloadService(true, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result resets export mode and moves the picker back to today.
        if (requestCode == 675) {
            if (dateSelectionFragment != null) {
                exportData = false;
                dateSelectionFragment.setTodaysDate();
            }
        }
    }

    /**
     * Wraps the call confirmation in a Session. getToken supplies the call_alert string, getUser
     * supplies call_alert_pre_msg followed by the member's name, and open passes the two numbers
     * to AppUtils.runInBackground.
     */
    private void callDialogForCapacityViolation(final String senderNo, final String receiverNo, final String memberName) {
        final Session callAlertSession = new Session() {
            @Override
            public String getToken() {
                return mActivity.getString(R.string.call_alert);
            }

            @Override
            public String getUser() {
                return mActivity.getString(R.string.call_alert_pre_msg) + memberName;
            }

            @Override
            public void open() {
                // The viewer's number comes first and the member's number second.
                String[] params = {senderNo, receiverNo};
                AppUtils.runInBackground(params);
            }

            @Override
            public void close() {
            }
        };
        AppUtils.showConfirmDialog(mActivity, callAlertSession);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated each time the fragment adds its options. onPrepareOptionsMenu then
        // adjusts visibility.
        inflater.inflate(R.menu.location_member_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem shareItem = menu.findItem(R.id.item_share);

            if (shareItem != null) {
                // Share is always offered, in both modes.
                shareItem.setVisible(true);
            }
            MenuItem callItem = menu.findItem(R.id.member_call);
            if (isFromReport) {
                // The call item is hidden for vehicles and for the viewer's own device, which is
                // detected by a matching parent id.
                if ((GroupMember.isVehicle(vehicleMember) || vehicleMember.getParentId() == parId)) {
                    // member Device and self Device are same
                    if (callItem != null) {
                        callItem.setVisible(false);
                    }
                }
            } else {
                if ((GroupMember.isVehicle(memberInfo) || memberInfo.getParentId() == parId)) {
                    // member Device and self Device are same
                    if (callItem != null) {
                        callItem.setVisible(false);
                    }
                }
            }

        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the route detail screen for a tapped card by naming LocationMapDetailFragment in the
     * frag_name extra of CommonActivity. The memberInfo extra is passed even in report mode.
     */
    private void callMapDetailFragment(final LocationLogParent parent) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", LocationMapDetailFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.route_details));
        intent.putExtra("locationLogParent", parent);
        intent.putExtra("memberInfo", memberInfo);
        startActivityForResult(intent, 100);
    }

    /**
     * Opens the location detail screen for the header's map with the member, the viewer and the
     * address currently shown, using the same CommonActivity frag_name pattern.
     */
    private void callLocationTravelTimeFragment(final GroupMember member, final GroupMember selfInfo, final String address) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", LocationTravelTimeFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.location_details));
        intent.putExtra("name", member.getName());
        intent.putExtra("memberInfo", member);
        intent.putExtra("selfInfo", selfInfo);
        intent.putExtra("address", address);
        startActivityForResult(intent, 100);
    }

    /**
     * Resolves one log's address off the main thread and writes it into the given TextView only if
     * that view is still tagged with this log. The cache records the lookup as pending while it
     * runs.
     */
    private void getAddressFromLocation(final LocationLogParent parent, final TextView holder) {
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

            // Set in onPreExecute on the main thread and reused in onPostExecute, so both steps
            // touch the same cache key.
            private CustomLatLng latLng;

            @Override
            protected String doInBackground(final String[] params) {
                return resolveAddress();
            }

            @Override
            protected void onPostExecute(String address) {
                super.onPostExecute(address);
                // On success the address is stored on the log and cached even if the view has
                // since been rebound.
                if (mActivity != null && !TextUtils.isEmpty(address)) {
                    parent.setAddressString(address);
                    Object storedParent = holder.getTag();
                    // Recycled views get a new tag when rebound, so a late result never overwrites
                    // another row's text.
                    if (storedParent != null && storedParent.equals(parent)) {
                        holder.setText(address);
                    }
                    getAddressMap().put(latLng.toString(), address);
                } else {
                    // On failure the pending placeholder is removed, so a later bind starts a
                    // fresh lookup instead of waiting.
                    if (getAddressMap().containsKey(latLng.toString())) {
                        getAddressMap().remove(latLng.toString());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Marks the point as pending before the background work starts, so showAddress
                // does not start a second lookup for it.
                latLng = new CustomLatLng(parent.getLatitude(), parent.getLongitude());
                getAddressMap().put(latLng.toString(), null);
            }

            private String resolveAddress() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                final AppCompatActivity activity = mActivity;
                if (activity != null) {
                    Locale currentLocale = activity.getResources().getConfiguration().locale;
                    if (currentLocale == null) {
                        currentLocale = Locale.getDefault();
                    }
                    Geocoder geoCoder = new Geocoder(activity, currentLocale);

                    try {
                        // Same joining of address lines as the other getAddressFromLocation, but
                        // without using the cache.
                        List<Address> addresses = geoCoder.getFromLocation(parent.getLatitude(), parent.getLongitude(), 1);
                        StringBuilder addressBuilder = new StringBuilder("");
                        Address address = (addresses != null && addresses.size() > 0) ? addresses.get(0) : null;
                        if (address != null) {
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressBuilder.append(address.getAddressLine(i)).append(", ");
                            }
                        }
                        // before calling delete check length of string
                        if (addressBuilder.length() >= 2)
                            addressBuilder.delete(addressBuilder.length() - 2, addressBuilder.length());
                        return addressBuilder.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returned when the fragment is gone or the geocoder failed; onPostExecute treats
                // it as a failure.
                return null;
            }
        };
        // The thread-pool executor is used from Honeycomb on; earlier versions fall back to
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }
    }

    /**
     * Adapter over the fragment's locationLogs with one extra header row at position 0. Header and
     * row views resolve addresses through showAddress and the shared cache, and they share the
     * static map size.
     */
    public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<LocationLogParent> locationLogs;

        public CardAdapter(ArrayList<LocationLogParent> list) {
            this.locationLogs = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // View type 0 is the header and 1 is a history card, matching getItemViewType.
            if (viewType == 0) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_history_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_member_item, parent, false);
                viewHolder = new MyViewHolder(itemView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The header is filled only when the member has a current location with a non-zero
            // coordinate. The distance and time blocks below it depend only on the list and
            // totals.
            if (holder instanceof HeaderViewHolder) {
                final HeaderViewHolder header = (HeaderViewHolder) holder;
                if (isFromReport) {
                    if (vehicleMember.getLocationLog() != null && ((vehicleMember.getLocationLog().getLatitude() != 0) || (vehicleMember.getLocationLog().getLongitude() != 0))) {
                        // A time within the last week reads as relative, such as "5 minutes ago",
                        // and older times read as an absolute date.
                        String updateDate = DateUtils.getRelativeDateTimeString(mActivity,
                                vehicleMember.getLocationLog().getEndTime(),
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
                        Logger.debug(TAG, "" + updateDate);
                        StringBuilder builder = new StringBuilder("Updated ");
                        // Relative text already contains "ago", so "on " is added only for
                        // absolute dates: "Updated 5 minutes ago" against "Updated on <date>".
                        if (!updateDate.contains("ago")) {
                            builder.append("on ");
                        }
                        builder.append(updateDate);
                        header.lastUpdateText.setText(builder.toString());
                        // An address that is empty, for example cleared in onCreateView, is
                        // resolved asynchronously; otherwise the stored one is shown.
                        if (TextUtils.isEmpty(vehicleMember.getLocationLog().getAddressString())) {
                            showAddress(vehicleMember.getLocationLog(), header.addressText);
                        } else {
                            header.addressText.setText(vehicleMember.getLocationLog().getAddressString());
                        }
                        header.mapImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Tapping the map opens location details only for someone else's
                                // device and only when the viewer's own info is known.
                                if (vehicleMember != null && selfInfo != null && vehicleMember.getParentId() != selfInfo.getParentId()) {
                                    callLocationTravelTimeFragment(vehicleMember, selfInfo, header.addressText.getText().toString());
                                }
                            }
                        });
                        // The first bind before any measurement waits for layout to read the image
                        // width. Later binds reuse the stored height.
                        if (sizes == null) {
                            header.mapImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // The listener removes itself, so the size is computed once;
                                    // returning true lets this frame draw.
                                    header.mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                    int measuredHeight = header.mapImage.getMeasuredHeight();
                                    int finalWidth = header.mapImage.getMeasuredWidth();
                                    // Height is two thirds of the width: a width of 1080 px gives
                                    // 720 px.
                                    int finalHeight = (int) (finalWidth / 1.5);
                                    sizes = new int[]{finalWidth, finalHeight};
                                    dimensionForStaticMapAsperScreenSize = ViewUtils.formatDimension(finalWidth) + "x" + ViewUtils.formatDimension(finalHeight);
                                    header.mapImage.setMinimumHeight(finalHeight);
                                    header.mapImage.setMaxHeight(finalHeight);
                                    Logger.debug(TAG, "Height: " + measuredHeight + " Width: " + finalWidth);
                                    return true;
                                }
                            });
                        } else {
                            header.mapImage.setMinimumHeight(sizes[1]);
                            header.mapImage.setMaxHeight(sizes[1]);
                        }
                        // getMapUrl is called now, so the first header load may still ask for
                        // 480x300 if the pre-draw listener has not run yet.
                        Picasso.with(getActivity())
                                .load(getMapUrl(vehicleMember.getLocationLog().getLatitude(), vehicleMember.getLocationLog().getLongitude()))
                                .into(header.mapImage);
                        // The clock time is shown only for a positive end time, in "hh:mm a"
                        // format.
                        if (vehicleMember.getLocationLog().getEndTime() > 0) {
                            Date endDate = new Date(vehicleMember.getLocationLog().getEndTime());
                            String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(endDate);
                            header.timeText.setText(time);
                        }
                    }
                } else {
                    // Same header logic as the report branch, with memberInfo as the source of the
                    // current location.
                    if (memberInfo.getLocationLog() != null && ((memberInfo.getLocationLog().getLatitude() != 0) || (memberInfo.getLocationLog().getLongitude() != 0))) {
                        String updateDate = DateUtils.getRelativeDateTimeString(mActivity,
                                memberInfo.getLocationLog().getEndTime(),
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
                        Logger.debug(TAG, "" + updateDate);
                        StringBuilder builder = new StringBuilder("Updated ");
                        if (!updateDate.contains("ago")) {
                            builder.append("on ");
                        }
                        builder.append(updateDate);
                        header.lastUpdateText.setText(builder.toString());
                        if (TextUtils.isEmpty(memberInfo.getLocationLog().getAddressString())) {
                            showAddress(memberInfo.getLocationLog(), header.addressText);
                        } else {
                            header.addressText.setText(memberInfo.getLocationLog().getAddressString());
                        }
                        header.mapImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (memberInfo != null && selfInfo != null && memberInfo.getParentId() != selfInfo.getParentId()) {
                                    callLocationTravelTimeFragment(memberInfo, selfInfo, header.addressText.getText().toString());
                                }
                            }
                        });
                        if (sizes == null) {
                            header.mapImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    header.mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                    int measuredHeight = header.mapImage.getMeasuredHeight();
                                    int finalWidth = header.mapImage.getMeasuredWidth();
                                    int finalHeight = (int) (finalWidth / 1.5);
                                    sizes = new int[]{finalWidth, finalHeight};
                                    dimensionForStaticMapAsperScreenSize = ViewUtils.formatDimension(finalWidth) + "x" + ViewUtils.formatDimension(finalHeight);
                                    header.mapImage.setMinimumHeight(finalHeight);
                                    header.mapImage.setMaxHeight(finalHeight);
                                    Logger.debug(TAG, "Height: " + measuredHeight + " Width: " + finalWidth);
                                    return true;
                                }
                            });
                        } else {
                            header.mapImage.setMinimumHeight(sizes[1]);
                            header.mapImage.setMaxHeight(sizes[1]);
                        }
                        Picasso.with(getActivity())
                                .load(getMapUrl(memberInfo.getLocationLog().getLatitude(), memberInfo.getLocationLog().getLongitude())).into(header.mapImage);
                        if (memberInfo.getLocationLog().getEndTime() > 0) {
                            Date endDate = new Date(memberInfo.getLocationLog().getEndTime());
                            String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(endDate);
                            header.timeText.setText(time);
                        }
                    }
                }
                // With no history entries, the total distance, travel time and history heading are
                // all hidden.
                if (locationLogs.size() <= 0) {
                    header.totalDistanceLayout.setVisibility(View.GONE);
                    header.travelTimeLayout.setVisibility(View.GONE);
                    header.historyHeader.setVisibility(View.GONE);
                } else {
                    header.historyHeader.setVisibility(View.VISIBLE);
                    // Each total is shown only when the server sent a positive value.
                    if (totalTravelledDistace > 0) {
                        String distance = DirectionsParser.formatDistance(totalTravelledDistace, ".###");
                        header.totalDistanceText.setText(distance);
                        header.totalDistanceLayout.setVisibility(View.VISIBLE);
                    } else {
                        header.totalDistanceLayout.setVisibility(View.GONE);
                    }
                    if (totalTravelledTime > 0) {
                        String time = AppUtils.formatDuration(totalTravelledTime);
                        header.travelTimeText.setText(time);
                        header.travelTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        header.travelTimeLayout.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof MyViewHolder) {
                // Shifted by one because position 0 is the header: position 1 shows
                // locationLogs[0].
                final LocationLogParent logParent = locationLogs.get(position - 1);
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // Same one-time size measurement as the header, triggered by whichever map image
                // lays out first.
                if (sizes == null) {
                    viewHolder.mapImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            viewHolder.mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            int measuredHeight = viewHolder.mapImage.getMeasuredHeight();
                            int finalWidth = viewHolder.mapImage.getMeasuredWidth();
                            int finalHeight = (int) (finalWidth / 1.5);
                            dimensionForStaticMapAsperScreenSize = ViewUtils.formatDimension(finalWidth) + "x" + ViewUtils.formatDimension(finalHeight);
                            sizes = new int[]{finalWidth, finalHeight};
                            viewHolder.mapImage.setMinimumHeight(finalHeight);
                            viewHolder.mapImage.setMaxHeight(finalHeight);
                            Logger.debug(TAG, "Height: " + measuredHeight + " Width: " + finalWidth);
                            return true;
                        }
                    });
                } else {
                    viewHolder.mapImage.setMinimumHeight(sizes[1]);
                    viewHolder.mapImage.setMaxHeight(sizes[1]);
                }
                // The time range is built once and cached on the log, for example "09:05 AM -
                // 10:40 AM".
                if (TextUtils.isEmpty(logParent.getDisplayData())) {
                    Date startDate = new Date(logParent.getStartTime());
                    DateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    logParent.setDisplayData(df.format(startDate) + " - " + df.format(new Date(logParent.getEndTime())));
                }
                viewHolder.timeText.setText(logParent.getDisplayData());
                // Clears any tag left from an earlier log, so pending address callbacks and
                // retries for that log skip this recycled view.
                viewHolder.durationText.setTag(null);
                if (!TextUtils.isEmpty(logParent.getDistance())) {
                    String distance = logParent.getDistance() + " km";
                    // Max speed is added only when the distance is neither the text "null" nor
                    // "0.00".
                    if (!TextUtils.isEmpty(logParent.getDistance()) && !logParent.getDistance().equalsIgnoreCase("null") && !logParent.getDistance().equalsIgnoreCase("0.00")) {
                        // Speed is multiplied by 3.6 (m/s to km/h) and rounded to two decimals. US
                        // symbols keep '.' as the separator so parseDouble accepts it: 12.5 gives
                        // "45", which parses back as 45.0 and shows "45.0 kmph".
                        distance += ", MaxSpeed: " + Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(logParent.getSpeed() * 3.6)) + " kmph";
                    }
                    viewHolder.durationText.setText(distance);
                } else {
                    // An entry without a distance shows its address in the same text view instead.
                    if (TextUtils.isEmpty(logParent.getAddressString())) {
                        showAddress(logParent, viewHolder.durationText);
                    } else {
                        viewHolder.durationText.setText(logParent.getAddressString());
                    }
                }
                // Server map URLs also go through ApiClient.rewriteUrl before loading.
                Picasso.with(mActivity).load(ApiClient.rewriteUrl(logParent.getMapUrl())).into(viewHolder.mapImage);
                viewHolder.mapImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        callMapDetailFragment(logParent);
                    }
                });
            }
        }

        /**
         * Shows a log's address from the cache or starts a lookup. The TextView tag names the log
         * the view is waiting for, and null means nothing is pending.
         */
        private void showAddress(final LocationLogParent logParent, final TextView textView) {
            if (logParent.hasLocation()) {
                final CustomLatLng latLng = new CustomLatLng(logParent.getLatitude(), logParent.getLongitude());
                // A cache hit with a real address is shown at once and copied onto the log.
                if (getAddressMap().containsKey(latLng.toString())) {
                    textView.setTag(null);
                    String address = getAddressMap().get(latLng.toString());
                    if (!TextUtils.isEmpty(address)) {
                        textView.setText(address);
                        logParent.setAddressString(address);
                    } else {
                        // A hit with a null or empty value is a pending or failed lookup. The
                        // entry is removed, the view is tagged, and the cache is checked again
                        // after 2000 ms.
                        textView.setText("");
                        getAddressMap().remove(latLng.toString());
                        textView.setTag(logParent);
                        textView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry shows the address only if the view still waits for
                                // this log and a lookup has since stored a non-empty value for the
                                // point.
                                if (logParent.equals(textView.getTag()) && getAddressMap().containsKey(latLng.toString())) {
                                    textView.setTag(null);
                                    String address = getAddressMap().get(latLng.toString());
                                    if (!TextUtils.isEmpty(address)) {
                                        textView.setText(address);
                                        logParent.setAddressString(address);
                                    }
                                }
                            }
                        }, 2000);
                    }
                } else {
                    // Cache miss: the view is tagged, shows whatever address the log already has,
                    // and a background lookup starts.
                    textView.setTag(logParent);
                    textView.setText(logParent.getAddressString());
                    getAddressFromLocation(logParent, textView);
                }
            } else {
                // With no location there is nothing to resolve, so the view is cleared and
                // untagged.
                textView.setTag(null);
                textView.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // One more than the entries for the header, so an empty history still shows the
            // header.
            return locationLogs.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            boolean isPositionHeader = position == 0;
            // Only position 0 is the header; every other position is a history card.
            return isPositionHeader ? 0 : 1;
        }

        /**
         * Holds the header's current-location views and the total distance and travel time blocks
         * that onBindViewHolder shows or hides.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView addressText, timeText, lastUpdateText;
            ImageView mapImage;
            TextView travelTimeText, totalDistanceText;
            View totalDistanceLayout, travelTimeLayout, historyHeader;

            public HeaderViewHolder(final View itemView) {
                super(itemView);
                addressText = itemView.findViewById(R.id.addressTv);
                timeText = itemView.findViewById(R.id.tv_time);
                lastUpdateText = itemView.findViewById(R.id.lastUpdateTv);
                mapImage = itemView.findViewById(R.id.iv_map_image);
                historyHeader = itemView.findViewById(R.id.historyHead);
                totalDistanceLayout = itemView.findViewById(R.id.ll_total_distance);
                totalDistanceText = itemView.findViewById(R.id.tv_total_distance);
                travelTimeText = itemView.findViewById(R.id.tv_total_travelling_time);
                travelTimeLayout = itemView.findViewById(R.id.ll_total_travelling_time);
            }
        }

        /**
         * Holds one history card's map image, time range and distance-or-address text.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView mapImage;
            public TextView timeText, durationText;

            public MyViewHolder(final View view) {
                super(view);
                mapImage = view.findViewById(R.id.iv_map_image);
                durationText = view.findViewById(R.id.tv_location_duration);
                timeText = view.findViewById(R.id.tv_time);
            }
        }
    }
}
