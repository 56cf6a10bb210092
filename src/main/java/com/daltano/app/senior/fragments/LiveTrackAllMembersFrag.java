/*
 * Shows the vehicles and members for the stored parent id on a map and in a bottom-sheet list, and
 * refreshes both from the server every 15 seconds while the fragment is resumed. A timer posts
 * getData to the main thread. The first call rebuilds groupMembers from the response and later
 * calls update matching members in place. Either way, notifyDataSetChanged then redraws the list
 * and the markers through markLocations. groupMembers feeds the adapter, the markers and the
 * camera, while mapPositions ties each member id to its marker. Row addresses come from background
 * Geocoder lookups cached in addressHashMap, and vehicle marker images are loaded off the main
 * thread.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.CircleMarkerTransform;
import com.daltano.app.familyhawkutil.LatLngInterpolator;
import com.daltano.app.familyhawkutil.ViewBinder;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.CustomLatLng;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.UserCheckInModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.AvatarBuilder;
import com.daltano.app.senior.custom.groups.BaseGroup;
import com.daltano.app.senior.custom.members.GuestMember;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.IntPair;
import com.daltano.app.views.CustomFontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTrackAllMembersFrag extends CustomFragment implements OnMapReadyCallback {

    /**
     * Set once in onCreateView and cleared in onDestroy, so every async callback tests it for null
     * before touching the UI.
     */
    AppCompatActivity           mActivity;
    /**
     * Maps a CustomLatLng string key to its geocoded address, built by AppUtils.createLruCache
     * with the argument 100. A key holding null marks a lookup that is still in flight, and an
     * empty or missing value means no address is known.
     */
    public Map<String, String> addressHashMap = AppUtils.createLruCache(100);
    CardAdapter                 cardAdapter;
    View                        returnView;
    GoogleMap mMap;
    RecyclerView                rcv_group;
    /**
     * The single list behind the adapter rows, the map markers and the camera bounds. It is
     * cleared and refilled on a first run and appended to on later runs.
     */
    List<GroupMember> groupMembers = new ArrayList<GroupMember>();
    /**
     * Member id to the marker drawn for it, used to move an existing marker instead of adding a
     * second one for the same member.
     */
    private LongSparseArray<Marker> mapPositions = new LongSparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so init and its listeners are set up
        // only once per fragment instance.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.vehicle_list_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();

            init(returnView);
        }

        return returnView;
    }

    private void init(View returnView) {
        initRecyclerView(returnView);
        initializeMap();

        // The list itself is the bottom sheet. Its collapsed height is one member row plus 20
        // pixels, so one row peeks above the map.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(rcv_group);
        behavior.setPeekHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.member_item_height)+20);

        rcv_group.setNestedScrollingEnabled(true);

        // The floating button only expands the sheet; collapsing is left to the sheet's own drag
        // behaviour.
        returnView.findViewById(R.id.fab_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

    }

    private void initializeMap() {
        // Assumes the layout holds a SupportMapFragment with id map; onMapReady is called back
        // once the map is available.
        final SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);

        // Let the parents of the map keep intercepting touch events
        if(mapFragment.getView()!=null) {
            // getView can be null if the child fragment has no view yet, and then no touch
            // listener is set.
            mapFragment.getView().setClickable(false);
            mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the map still handle the gesture itself after the
                    // grandparent's interception flag is reset.
                    mapFragment.getView().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
        }
    }

    private void initRecyclerView(View returnView) {
        rcv_group = returnView.findViewById(R.id.rcv_group);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_group.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter();
        rcv_group.setAdapter(cardAdapter);
    }

    /**
     * The list is redrawn first, then the markers. forceRemove=true clears the map and rebuilds
     * every marker, while false animates existing markers and adds only the missing ones.
     */
    private void notifyDataSetChanged(boolean forceRemove) {
        if(cardAdapter!=null) {
            cardAdapter.notifyDataSetChanged();
            markLocations(forceRemove);
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {

    }

    /**
     * The startTime and endTime values are sent as epoch milliseconds; the timer passes the bounds
     * of the current day. firstRun chooses between a full rebuild and an in-place update of
     * groupMembers.
     */
    public void getData(long startTime,long endTime, final boolean firstRun) {
        /**
         * On the first run the member list is filled again from scratch
         */
        if(firstRun) {
            // The adapter is told at once so no row binds against an index that no longer exists
            // while the request is in flight.
            groupMembers.clear();
            if(cardAdapter!=null)
                cardAdapter.notifyDataSetChanged();
        }

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject params = new JSONObject();
        try {
            // If building the params throws, the request is still sent with whatever fields were
            // set before the failure.
            ChildPreferences childPreferences = ChildPreferences.getInstance(mActivity);
            params.put("parentId", childPreferences.getParentId());

            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("day",AppUtils.getDayName(startTime));

            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("type", "VEHICLE");
            params.put("currentVersion", 19);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The callback runs on the thread ApiClient delivers to. It checks mActivity because
        // onDestroy clears it while a request may still be pending.
        apiClient.post("https://app.tracker.example/super-admin-dashboard",
                params, new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse response) {
                        if(mActivity!=null) {
                            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {

                                if (response.body != null) {
                                    try {
                                        JSONObject respCheckFCM = new JSONObject(response.body);
                                        // Only a status of SUCCESS, in any letter case, is parsed.
                                        // A body with an err object shows its errorMessage as a
                                        // long toast, and any other body is ignored.
                                        if (respCheckFCM.has("status") && respCheckFCM.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            if(firstRun) {
                                                checkJsonAndFillAdapter(respCheckFCM);
                                            }
                                            else {
                                                checkJsonAndRefreshData(respCheckFCM);
                                            }
                                        } else if (respCheckFCM.has("err")) {
                                            JSONObject errJSON = respCheckFCM.getJSONObject("err");
                                            String err = errJSON.getString("errorMessage");
                                            AppUtils3.showToast(mActivity, err, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else if(response != null && response.statusCode == ApiClient.ApiResponse.FAILURE){
                                Toast.makeText(mActivity,response.message, Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();

                            // Runs after every response while the activity is present, including
                            // failures. On a first run with no data this clears the map and leaves
                            // it empty.
                            notifyDataSetChanged(firstRun);
                        }
                    }
                });
    }


    /**
     * Opens the history screen in CommonActivity, chosen by the simple class name in frag_name.
     * The screen starts at the current day and uses request code 100 for the result.
     */
    private void goToLocationHistoryFragment(GroupMember groupMember,GroupMember selfInfo) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name",
                LocationHistoryMemberFragment.class.getSimpleName());
        ChildPreferences childPreferences = ChildPreferences.getInstance(mActivity);
        intent.putExtra("parentId", childPreferences.getParentId());
        intent.putExtra("memberInfo",groupMember);
        intent.putExtra("title", "Location History");
        // The groupType extra carries getNfcId, which checkAndHandleJsonForSingleMember fills from
        // nfcTagId or groupType.
        intent.putExtra("groupType",groupMember.getNfcId());
        intent.putExtra("startTime",AppUtils.getStartOfDayMillis());
        intent.putExtra("selfInfo",selfInfo);
        startActivityForResult(intent,100);
    }

    /**
     * Check JSON for single member
     *
     * @param groupMember            Member to fill
     * @param object                JSONObject
     * @param requiredToAddInAdapter Unused
     * @throws JSONException JSONException
     */
    public void checkAndHandleJsonForSingleMember(GroupMember groupMember, JSONObject object, boolean requiredToAddInAdapter) throws JSONException {
        // routeId is used as the id only when memberId is null or absent. checkJsonAndRefreshData
        // matches on the same fallback, so route entries keep the same key across refreshes.
        if (!object.isNull("memberId")) {
            groupMember.setMemberId(object.optLong("memberId"));
        } else if (!object.isNull("routeId")) {
            groupMember.setMemberId(object.optLong("routeId"));
        }

        // With no firstName the email doubles as the display name. Also, emailId is stored only on
        // this path.
        if (!object.isNull("firstName")) {
            groupMember.setName(object.getString("firstName"));
        } else if (!object.isNull("emailId")) {
            groupMember.setName(object.getString("emailId"));
            groupMember.setEmailId(object.getString("emailId"));
        }

        if (!object.isNull("mobileNo")) {
            groupMember.setMobileNo(object.getString("mobileNo"));
        }

        if (!object.isNull("tempTime")) {
            groupMember.setTempTime(object.optLong("tempTime"));
        }

        if (!object.isNull("temp")) {
            groupMember.setTemperature(object.optDouble("temp"));
        }

        if (!object.isNull("subMemberEmailId")) {
            groupMember.setSubMemberEmailId(object.getString("subMemberEmailId"));
        }

        if (!object.isNull("checkedInInfo")) {
            groupMember.setCheckInInfo(object.getString("checkedInInfo"));
        }

        if (!object.isNull("jetDriverId")) {
            groupMember.setJetDriverId(object.optLong("jetDriverId"));
        }

        if (!object.isNull("jetCheckInId")) {
            groupMember.setJetCheckInId(object.optLong("jetCheckInId"));
        }

        if (!object.isNull("assignedJetDrop")) {
            groupMember.setAssignedJetDrop(object.optBoolean("assignedJetDrop"));
        }


        // A check-in model is built only when chkType is present, and it replaces any earlier
        // model on the member. Its coordinates are rounded with AppUtils.roundTo4Places, the same
        // rounding used for the live position below.
        if (!object.isNull("chkType")) {
            UserCheckInModel checkInModel = new UserCheckInModel();
            String type = object.getString("chkType");
            checkInModel.setChkType(type);
            if (!object.isNull("chkTime")) {
                checkInModel.setChkTime(object.optLong("chkTime"));
            }
            if (!object.isNull("chkLat")) {
                double latitude = object.optDouble("chkLat");
                checkInModel.setChkLat(AppUtils.roundTo4Places(latitude));
            }
            if (!object.isNull("chkLong")) {
                double logliude = object.optDouble("chkLong");
                checkInModel.setChkLong(AppUtils.roundTo4Places(logliude));
            }
            if (!object.isNull("chkInBy")) {
                String createdBy = object.getString("chkInBy");
                checkInModel.setChkInBy(createdBy);
            }

            groupMember.setCheckInModel(checkInModel);
        }

        /**
         * Location Log Object of the member
         */
        LocationLogParent logParentLocation = groupMember.getLocationLog();
        // The existing log is reused, so a field missing from this payload keeps the value from
        // the previous refresh.
        if (logParentLocation == null) {
            logParentLocation = new LocationLogParent();
        }

        if (!object.isNull("address")) {
            String address = object.getString("address");
            // An empty address or the literal NA, in any case, leaves the earlier address in
            // place.
            if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase("NA")) {
                logParentLocation.setAddressString(address);
            }
        }

        // The value is compared after rounding, so only a change that survives
        // AppUtils.roundTo4Places marks the address as stale. An addressStatus of -1 makes
        // onBindViewHolder geocode the new point.
        if (!object.isNull("latitude")) {
            double latitude = object.optDouble("latitude");
            latitude = AppUtils.roundTo4Places(latitude);
            if(latitude != logParentLocation.getLatitude()) {
                groupMember.setAddressStatus(-1);
                logParentLocation.setLatitude(latitude);
            }
        }

        if (!object.isNull("longitude")) {
            double logliude = object.optDouble("longitude");
            logliude = AppUtils.roundTo4Places(logliude);
            if(logliude != logParentLocation.getLongitude()) {
                groupMember.setAddressStatus(-1);
                logParentLocation.setLongitude(logliude);
            }
        }

        if (!object.isNull("startTime")) {
            logParentLocation.setStartTime(object.optLong("startTime"));
        }
        if (!object.isNull("endTime")) {
            logParentLocation.setEndTime(object.optLong("endTime"));
        }

        if(!object.isNull("speed"))
            logParentLocation.setSpeed((float) object.optDouble("speed"));

        if (!object.isNull("batteryLevel")) {
            logParentLocation.setBatteryLevel(object.optInt("batteryLevel"));
        }

        // SetLocation object in Bean
        groupMember.setLocationLog(logParentLocation);


        if (!object.isNull("polyLine")) {
            groupMember.setRouteUrl(object.getString("polyLine"));
        }

        if (!object.isNull("checkInTypeOrdinal")) {
            groupMember.setCheckIn(object.optInt("checkInTypeOrdinal"));
        }

        if (!object.isNull("reportTime")) {
            groupMember.setReportTime(object.optLong("reportTime"));
        }

        if (!object.isNull("kidName")) {
            String kidName = object.getString("kidName");
            if (!TextUtils.isEmpty(kidName)) {
                groupMember.setKidName(kidName);
            }
        }

        if (!object.isNull("nfcTagId")) {
            groupMember.setNfcId(object.optString("nfcTagId"));
        }
        // Both keys write through setNfcId. When a payload has both, groupType is applied second
        // and wins.
        if (!object.isNull("groupType")) {
            groupMember.setNfcId(object.optString("groupType"));
        }
        if (!object.isNull("joinedDate")) {
            groupMember.setJoinedDate(object.optLong("joinedDate"));
        }
        if (!object.isNull("parentImageUrl")) {
            String url = object.getString("parentImageUrl");
            groupMember.setParentImageUrl(url);
        }
        if (!object.isNull("distancePolyLine")) {
            groupMember.setDistanceUrl(object.getString("distancePolyLine"));
        }

        if (!object.isNull("ewayId")) {
            groupMember.setEwayId(object.optLong("ewayId"));
        }

        // Any ignition value other than ON, in any case, including an empty one, sets status 0;
        // the list shows status > 0 as ON.
        if (!object.isNull("ignitionEvent")) {
            String event = object.getString("ignitionEvent");
            if (!TextUtils.isEmpty(event) && event.equalsIgnoreCase("ON"))
                groupMember.setVehicleStatus(1);
            else
                groupMember.setVehicleStatus(0);
        }
    }

    /**
     * Builds new members only, for a first run. Entries with a null or missing memberType are
     * skipped. Returns false when payLoad is missing, not an array or empty, and true otherwise,
     * though the caller ignores the result.
     */
    protected boolean checkJsonAndFillAdapter(JSONObject respObject) throws JSONException,NumberFormatException {
        // Only a payLoad array is handled
        if (respObject.has("payLoad") && respObject.get("payLoad") instanceof JSONArray) {
            JSONArray jsonArray = respObject.getJSONArray("payLoad");

            if (jsonArray.length() <= 0) {
                return false;
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject memberDetailJsonObject = jsonArray.getJSONObject(i);
                GroupMember groupMember = null;

                // AppUtils.getMemberForRole picks the concrete member class from the type string.
                // The raw string is also kept, because loadBitmapForMarker compares it with
                // VEHICLE.
                if (!memberDetailJsonObject.isNull("memberType")) {
                    groupMember = AppUtils.getMemberForRole(AppConstants.MemberType.getMemberTypeFromString(memberDetailJsonObject.optString("memberType")), (BaseGroup) null);
                    groupMember.setMemberType(memberDetailJsonObject.optString("memberType"));
                }

                if (groupMember == null)
                    continue;

                if (!memberDetailJsonObject.isNull("parentId")) {
                    groupMember.setParentId(memberDetailJsonObject.optLong("parentId"));
                }

                checkAndHandleJsonForSingleMember(groupMember, memberDetailJsonObject, false);
                groupMembers.add(groupMember);
            }
            return true;
        }

        return false;
    }

    /**
     * Updates members already in groupMembers by id and appends the ones not found. Returns true
     * when a new member was added or the counts differ.
     */
    protected boolean checkJsonAndRefreshData(JSONObject respObject) throws JSONException,NumberFormatException {
        // Only a payLoad array is handled
        if (respObject.has("payLoad") && respObject.get("payLoad") instanceof JSONArray) {
            JSONArray jsonArray = respObject.getJSONArray("payLoad");

            if (jsonArray.length() <= 0) {
                return false;
            }

            boolean notifyRequired = false;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject memberDetailJsonObject = jsonArray.getJSONObject(i);
                GroupMember groupMemberToBeUpdated = null;

                // The lookup is a linear scan per entry, so each refresh costs entries times
                // members comparisons.
                if (!memberDetailJsonObject.isNull("memberId")) {
                    long senderId = memberDetailJsonObject.optLong("memberId");
                    for(GroupMember groupMember : groupMembers) {
                        if(groupMember.getMemberId() == senderId) {
                            groupMemberToBeUpdated = groupMember;
                            break;
                        }
                    }
                } else if (!memberDetailJsonObject.isNull("routeId")) {
                    long routeId = memberDetailJsonObject.optLong("routeId");
                    for(GroupMember groupMember : groupMembers) {
                        if(groupMember.getMemberId() == routeId) {
                            groupMemberToBeUpdated = groupMember;
                            break;
                        }
                    }
                }

                // An unmatched entry is treated as a new member and is added before it is parsed,
                // so it is in the list for the upcoming redraw.
                if(groupMemberToBeUpdated == null) {
                    if (!memberDetailJsonObject.isNull("memberType")) {
                        groupMemberToBeUpdated = AppUtils.getMemberForRole(AppConstants.MemberType.getMemberTypeFromString(memberDetailJsonObject.optString("memberType")), (BaseGroup) null);
                        groupMemberToBeUpdated.setMemberType(memberDetailJsonObject.optString("memberType"));
                    }

                    if (groupMemberToBeUpdated == null)
                        continue;

                    groupMembers.add(groupMemberToBeUpdated);

                    if (!memberDetailJsonObject.isNull("parentId")) {
                        groupMemberToBeUpdated.setParentId(memberDetailJsonObject.optLong("parentId"));
                    }

                    // Setting isFirstRun makes the next timer tick do a full reload, which also
                    // clears the map. A newly seen member therefore gets a fresh list and fresh
                    // markers within 15 seconds.
                    isFirstRun = true;
                    notifyRequired=true;
                }
                // the new position and status of the member, whether matched or just added
                checkAndHandleJsonForSingleMember(groupMemberToBeUpdated, memberDetailJsonObject, false);

            }

            // The counts differ when a member has left, or when the payload repeats a member. For
            // example, 3 members in the list and 2 in the payload force a full reload on the next
            // tick, which drops the stale member.
            if(jsonArray.length() != groupMembers.size()) {
                isFirstRun = true;
                notifyRequired=true;
            }

            return notifyRequired;
        }

        return false;
    }

    /**
     * Every exception, including a missing location log, is caught and printed, so a failure stops
     * drawing at that member instead of crashing.
     */
    protected void markLocations(boolean removePrevious) {
        try {
            if (null != mMap) {
                // mMap.clear removes every marker, so mapPositions is cleared too, or it would
                // hold markers no longer on the map.
                if(removePrevious) {
                    mMap.clear();
                    mapPositions.clear();
                    if (groupMembers != null && !groupMembers.isEmpty()) {
                        for (int i = 0; i < groupMembers.size(); i++) {
                            GroupMember groupMember = groupMembers.get(i);

                            // Members without a location get no marker here. The update branch
                            // below keeps retrying them on later refreshes.
                            if (!groupMember.hasLocation())
                                continue;

                            // Vehicle markers are added later by an AsyncTask, so right after this
                            // loop mapPositions may not yet hold them.
                            if (groupMember.isVehicle()) {
                                loadBitmapForMarker(i);
                            } else {
                                String name = groupMember.checkAndGetName().toUpperCase();
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(groupMember.getLocationLog().getLatitude(), groupMember.getLocationLog().getLongitude()))
                                        .title(name);

                                // The icon shows the first letter of the upper-cased name in the
                                // member's colour pair, so an empty name throws here and lands in
                                // the outer catch.
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createStyledMarkerBitmap(name.substring(0, 1), mActivity, groupMember.getColorCombo())));

                                Marker marker = mMap.addMarker(markerOptions);
                                mapPositions.put(groupMember.getMemberId(), marker);
                            }
                        }

                        animateCameraToStart();
                    }
                }
                else {
                    // Only entries in mapPositions are dropped. Markers already on the map are not
                    // touched.
                    checkAndRemoveMarker();

                    for (int i = 0; i < groupMembers.size(); i++) {
                        GroupMember groupMember = groupMembers.get(i);

                        // A marker found by id slides to the new point with a linear interpolator.
                        // Hidden markers are left where they are.
                        Marker marker = mapPositions.get(groupMember.getMemberId());
                        if(marker != null) {
                            if(marker.isVisible())
                                ViewBinder.animateMarker(marker, new LatLng(groupMember.getLocationLog().getLatitude(), groupMember.getLocationLog().getLongitude()), new LatLngInterpolator.LinearLatLngInterpolator());
                        }
                        else {
                            if (!groupMember.hasLocation())
                                continue;

                            if (groupMember.isVehicle()) {
                                loadBitmapForMarker(i);
                            } else {
                                String name = groupMember.checkAndGetName().toUpperCase();
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(groupMember.getLocationLog().getLatitude(), groupMember.getLocationLog().getLongitude()))
                                        .title(name);

                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createStyledMarkerBitmap(name.substring(0, 1), mActivity, groupMember.getColorCombo())));

                                Marker newMarker = mMap.addMarker(markerOptions);
                                mapPositions.put(groupMember.getMemberId(), newMarker);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The member is read when the task object is built, on the calling thread. A later change to
     * groupMembers does not change which member this task draws.
     */
    public void loadBitmapForMarker(final int pos) {

        new AsyncTask<Void, Void, Bitmap>() {

            private GroupMember currentUser = groupMembers.get(pos);

            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // Runs on the main thread. The old marker for this id is removed first, so a
                // redraw does not leave two markers for one member.
                if (mActivity != null) {
                    if(currentUser != null) {
                        Marker m = mapPositions.get(currentUser.getMemberId());
                        if (m != null) {
                            m.remove();
                        }
                        String name = currentUser.checkAndGetName().toUpperCase();
                        // This checks only that the list is still long enough for pos; the member
                        // drawn is the one captured when the task was built.
                        if (groupMembers.size() > pos) {
                            MarkerOptions option = new MarkerOptions().position(new LatLng(currentUser.getLocationLog().getLatitude(), currentUser.getLocationLog().getLongitude())).title(name);
                            if (bitmap != null) {
                                option.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            } else {
                                // A null bitmap means the load failed or the member had no image
                                // URL. The member then gets a white letter marker instead.
                                option.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerBitmap(name.substring(0, 1), mActivity, Color.WHITE)));
                            }

                            Marker marker = mMap.addMarker(option);
                            mapPositions.put(currentUser.getMemberId(), marker);
                        }
                    }
                }
            }

            private Bitmap loadBitmap() {
                if (mActivity != null) {
                    try {
                        if (groupMembers.size() > pos) {
                            Bitmap image = null;
                            // Vehicles use a bundled car image 40 dp wide, with height 0 to keep
                            // the aspect ratio. onlyScaleDown stops small images being enlarged.
                            if (currentUser.getMemberType().equals(AppConstants.MemberType.VEHICLE.toString()))
                                image = com.squareup.picasso.Picasso.with(mActivity.getApplicationContext()).load(R.drawable.car_gray).resize(ViewUtils.dpToPx(40), 0).onlyScaleDown().get();
                            else {
                                if (currentUser.getParentImageUrl() != null) {
                                    // The Picasso get call blocks, which is why it runs in
                                    // doInBackground. The relative image path is joined to the
                                    // server base and cut to a circle by CircleMarkerTransform.
                                    image = com.squareup.picasso.Picasso.with(mActivity.getApplicationContext()).load("https://app.tracker.example"+currentUser.getParentImageUrl()).resize(ViewUtils.dpToPx(60), 0).onlyScaleDown().transform(new CircleMarkerTransform(mActivity)).get();
                                } else {
                                    image = null;
                                }
                            }
                            return image;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }.execute();
    }


    /**
     * With more than one member the camera fits all of them. With exactly one, it centres at zoom
     * 14 only when its latitude or longitude is non-zero.
     */
    public void animateCameraToStart() {
        try {
            // fit camera to all members
            if (groupMembers.size() > 1) {
                moveCameraAccordingToAllMembers();
            }
            //animating camera to only one member location
            else if (groupMembers.size() == 1 &&
                    (groupMembers.get(0).getLocationLog().getLatitude() != 0 || groupMembers.get(0).getLocationLog().getLongitude() != 0)) {
                CameraPosition camPos = new CameraPosition.Builder()
                        .target(new LatLng(groupMembers.get(0).getLocationLog().getLatitude(), groupMembers.get(0).getLocationLog().getLongitude()))
                        .zoom(14.0F).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fits the camera to every member that has a non-zero position, with 100 px of padding. If no
     * member qualifies, the camera is left where it is.
     */
    public void moveCameraAccordingToAllMembers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int padding = 100;
        // Stays true only while no member with a position has been found. Building bounds with no
        // points would throw, so the camera move is skipped in that case.
        boolean applyFocus = true;

        /**
         * members at the unset 0,0 point are left out of the bounds
         */
        for (GroupMember gObj : groupMembers) {
            // Only a non-zero latitude or longitude counts as a location, so the unset
            // 0,0 point is left out.
            if ((gObj.getLocationLog().getLatitude() != 0 || gObj.getLocationLog().getLongitude() != 0)) {
                // Reads getLocationLog without a null check, so a member with no log throws out to
                // the caller's catch.
                builder.include(new LatLng(gObj.getLocationLog().getLatitude(), gObj.getLocationLog().getLongitude()));
                applyFocus = false;
            }
        }

        if (!applyFocus) {
            LatLngBounds bounds = builder.build();
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // The zoom cap of 14 applies only while this move happens. Once the camera settles,
            // the listener lifts the cap and removes itself. For example, two members at one point
            // give zero-size bounds, which would otherwise zoom all the way in; the cap keeps it
            // at 14.
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if(mMap != null) {
                        mMap.resetMinMaxZoomPreference();
                        mMap.setOnCameraIdleListener(null);
                    }
                }
            });
            mMap.setMaxZoomPreference(14.0F);
            mMap.moveCamera(cu);
        }
    }

    /**
     * Collects the stale ids first and removes them afterwards, because removing while iterating
     * by index would shift keyAt and skip entries. For example, keys 1, 2 and 3 with members 1 and
     * 3 remove only key 2.
     */
    private void checkAndRemoveMarker() {
        List<Long> oldItems = new ArrayList<>();
        for(int i=0;i<mapPositions.size();i++) {
            long value = mapPositions.keyAt(i);
            boolean removeVal = true;
            for(GroupMember groupMember : groupMembers) {
                if(groupMember.getMemberId() == value) {
                    removeVal = false;
                    break;
                }
            }

            if(removeVal)
                oldItems.add(value);
        }

        for(long id : oldItems) {
            mapPositions.remove(id);
        }
    }

    /**
     * Timer and task for the 15-second refresh. They exist only between onResume and onPause.
     */
    private Timer locationTime;
    private TimerTask locationTimerTask;
    /**
     * Counts timer ticks that actually fetched data. It is reset when the timer starts and is not
     * read elsewhere in this class.
     */
    int locationTimerCount = 0;
    /**
     * True makes the next tick do a full rebuild. It starts true, is cleared after each tick, and
     * is set again by checkJsonAndRefreshData when the member set changes.
     */
    boolean isFirstRun = true;

    /**
     * The cancelled Timer is dropped because a cancelled Timer cannot take new tasks. Setting it
     * to null lets startTimer build a new one.
     */
    private void stopTimer() {
        if(locationTime!=null) {
            locationTime.cancel();
            locationTime.purge();
            locationTime = null;
        }
    }

    /**
     * Does nothing while a timer exists, so repeated onResume calls do not stack timers.
     */
    private void startTimer() {
        if(locationTime == null) {
            locationTimerCount = 0;
            // Created on the thread that calls startTimer, the main thread from onResume. Each
            // tick is posted back there because getData and the UI must run on that thread.
            final Handler handler = new Handler();
            locationTime = new Timer();
            locationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isResumed guards against a tick already queued on the handler firing
                            // after onPause.
                            if(mActivity!=null && isResumed()) {
                                locationTimerCount++;
                                getData(AppUtils.getStartOfDayMillis(), AppUtils.getEndOfDayMillis(), isFirstRun);
                                // Cleared right after the call, before the response arrives. A
                                // refresh response can set it true again for the following tick.
                                isFirstRun = false;
                            }

                        }
                    });
                }
            };
            // The first fetch runs at once, then one every 15 000 ms. With fixed-rate scheduling,
            // a delayed tick is followed by catch-up ticks.
            locationTime.scheduleAtFixedRate(locationTimerTask, 0L, 15000L);
        }
    }



    @Override
    public void onResume() {
        startTimer();
        super.onResume();
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    /**
     * Clearing mActivity makes pending network, geocoding and bitmap callbacks stop before
     * touching views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        mActivity = null;
    }


    /**
     * The map can arrive before or after the first data. markLocations does nothing while mMap is
     * null, so both orders end with markers drawn.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);

        // Draws whatever groupMembers already holds and fits the camera to it.
        markLocations(true);

        googleMap.setTrafficEnabled(true);

        // The early return happens only when both fine and coarse location are denied. It skips
        // the my-location layer, the button listener and the map type, while traffic is already
        // on.
        if (mActivity != null && (android.support.v4.app.ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        mMap.setMyLocationEnabled(true);

        // Returning true consumes the click, so the map does not move to the device position. It
        // redraws all markers and fits the camera to the members instead.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                markLocations(true);
                return true;
            }
        });

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }


    /**
     * Binds groupMembers to two row types: VehicleMember rows in item_vehicle, and every other
     * member in item_driver_member through DriverViewHolder.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View v;

            // Type 1 comes from getItemViewType for members that are not VehicleMember; any other
            // type inflates a vehicle row.
            if (viewType == 1) {
                v = LayoutInflater.from(context).inflate(R.layout.item_driver_member, parent, false);
                return new DriverViewHolder(v);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.item_vehicle, parent, false);
                return new VehicleViewHolder(v);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (groupMembers.get(position) instanceof VehicleMember) {
                return 2;
            }
            return 1;
        }

        /**
         * Vehicle rows show ignition state, speed and time since the last ignition change. Other
         * rows show an avatar, the battery level and a geocoded address.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final GroupMember groupMember = groupMembers.get(position);

            final String name = groupMember.checkAndGetName();

            if (holder instanceof VehicleViewHolder) {
                final VehicleMember member = (VehicleMember) groupMember;

                ((VehicleViewHolder) holder).nameText.setText(name);

                ((VehicleViewHolder) holder).profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (groupMember.hasLocation()) {
                            CardAdapter.this.getOuter().goToGoogle(groupMember.getLocationLog());
                        }
                    }
                });

                // A status above 0 is ON. Speed is stored in m/s and truncated after conversion,
                // so 10 m/s shows as 36 kmph.
                if (member.getVehicleStatus() > 0) {
                    ((VehicleViewHolder)holder).checkInTypeText.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_dark_green));
                    ((VehicleViewHolder)holder).checkInTypeText.setText("ON");
                    ((VehicleViewHolder)holder).profileImage.setImageResource(R.drawable.icon_car_green);
                    ((VehicleViewHolder)holder).speedText.setVisibility(View.VISIBLE);
                    // m/s to km/h
                    ((VehicleViewHolder)holder).speedText.setText(mActivity.getString(R.string.speed_lbl)+" "+String.valueOf((int)(member.getLocationLog().getSpeed()*3.6))+" kmph");

                    // getRelativeDateTimeString gives "x ago" text up to a week and a date after
                    // that. When the text has no "ago", "on " is inserted so it reads as "Switched
                    // ON on" followed by the date.
                    if(member.getIgnitionTime()>0) {
                        CharSequence timeAgo = DateUtils.getRelativeDateTimeString(mActivity,member.getIgnitionTime(),DateUtils.SECOND_IN_MILLIS,DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);
                        StringBuilder updateSinceRelative = new StringBuilder();
                        updateSinceRelative.append("Switched ON ");
                        if(!timeAgo.toString().contains("ago"))
                            updateSinceRelative.append("on ");

                        updateSinceRelative.append(timeAgo);
                        ((VehicleViewHolder)holder).updatedSinceText.setText(updateSinceRelative.toString());
                        ((VehicleViewHolder)holder).updatedSinceText.setVisibility(View.VISIBLE);
                    }
                    else
                        ((VehicleViewHolder) holder).updatedSinceText.setVisibility(View.GONE);

                } else {
                    ((VehicleViewHolder)holder).speedText.setVisibility(View.GONE);
                    ((VehicleViewHolder)holder).profileImage.setImageResource(R.drawable.icon_car_red);
                    ((VehicleViewHolder)holder).checkInTypeText.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
                    ((VehicleViewHolder)holder).checkInTypeText.setText("OFF");

                    if(member.getIgnitionTime()>0) {
                        CharSequence timeAgo = DateUtils.getRelativeDateTimeString(mActivity,member.getIgnitionTime(),DateUtils.SECOND_IN_MILLIS,DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);

                        StringBuilder updateSinceRelative = new StringBuilder();
                        updateSinceRelative.append("Switched OFF ");
                        if(!timeAgo.toString().contains("ago"))
                            updateSinceRelative.append("on ");

                        updateSinceRelative.append(timeAgo);
                        ((VehicleViewHolder)holder).updatedSinceText.setText(updateSinceRelative.toString());
                        ((VehicleViewHolder)holder).updatedSinceText.setVisibility(View.VISIBLE);

                    }
                    else
                        ((VehicleViewHolder) holder).updatedSinceText.setVisibility(View.GONE);

                }

                // Finishing the host activity with the group id returns the choice to whichever
                // screen started it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("selectedGrpId", member.getGroupId());
                        CardAdapter.this.getOuter().mActivity.setResult(Activity.RESULT_OK, intent);
                        CardAdapter.this.getOuter().mActivity.finish();
                    }
                });

            } else {

                ((DriverViewHolder) holder).nameText.setText(name);

                ((DriverViewHolder) holder).latitudeText.setTag(null);
                ((DriverViewHolder) holder).latitudeText.setText("");
                ((DriverViewHolder) holder).longitudeText.setText("");

                // IntPair carries the avatar background colour first and the letter colour second.
                // The letter is the upper-cased first character of the display name.
                IntPair combo = groupMember.getColorCombo();
                ((DriverViewHolder) holder).profileImage.setImageDrawable(AvatarBuilder.builder()
                        .beginConfig()
                        .textColor(combo.getSecond())
                        .endConfig()
                        .build(name.substring(0, 1).toUpperCase(), combo.getFirst()));

                // The address field is cleared just above because the row view may be recycled
                // from another member.
                if (groupMember.getLocationLog() != null) {
                    LocationLogParent parentLocation = groupMember.getLocationLog();
                    setBatteryLevel(((DriverViewHolder) holder), parentLocation.getBatteryLevel());

                    // An empty address is geocoded at once, and status 0 marks that a lookup has
                    // been asked for.
                    if (TextUtils.isEmpty(parentLocation.getAddressString())) {
                        bindAddress(groupMember, holder);
                        groupMember.setAddressStatus(0);
                    }
                    else {
                        // Status -1 means the position moved since the address was stored. The old
                        // address stays visible while bindAddress fetches the new one.
                        if(groupMember.getAddressStatus() == -1) {
                            ((DriverViewHolder) holder).latitudeText.setText(parentLocation.getAddressString());
                            // Update Address String with new Lat Lang
                            groupMember.setAddressStatus(0);
                            bindAddress(groupMember, holder);
                        }
                        else
                            ((DriverViewHolder) holder).latitudeText.setText(parentLocation.getAddressString());
                    }
                } else {
                    // Rows without a location log show battery 0, which picks the lowest battery
                    // icon.
                    if (holder instanceof DriverViewHolder) {
                        setBatteryLevel(((DriverViewHolder) holder), 0);
                    }
                    ((DriverViewHolder) holder).latitudeText.setTag(null);
                    ((DriverViewHolder) holder).latitudeText.setText("");
                }
            }

            // Set for every row after the vehicle branch, so this is the listener each row keeps.
            // It does nothing when the member has no group type.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(TextUtils.isEmpty(groupMember.getNfcId()))
                        return;

                    GroupMember selfInfo = new GuestMember();
                    selfInfo.setParentId(ChildPreferences.getInstance(CardAdapter.this.getOuter().mActivity).getParentId());
                    selfInfo.setLocationLog(LocationTracker2.lastLog);
                    String type = groupMember.getNfcId();
                    // JET members open history only for drivers. EWAY members open package details
                    // through AppUtils, and every other type opens location history.
                    if(type.equalsIgnoreCase(AppConstants.GroupType.JET.toString()) && !GroupMember.isDriver(groupMember))
                        return;
                    if(type.equalsIgnoreCase(AppConstants.GroupType.EWAY.toString())){
                        AppUtils.openPackageDetails(groupMember,selfInfo,CardAdapter.this.getOuter());
                        return;
                    }

                    CardAdapter.this.getOuter().goToLocationHistoryFragment(groupMember,selfInfo);
                }
            });
        }

        /**
         * The key is the member's point as text, so members at the same rounded point share one
         * address and one lookup.
         */
        private void bindAddress(final GroupMember groupMember, final RecyclerView.ViewHolder holder) {
            if (groupMember.hasLocation()) {
                final CustomLatLng ltlg = new CustomLatLng(groupMember.getLocationLog().getLatitude(), groupMember.getLocationLog().getLongitude());
                // A present key with an empty value is a lookup in flight or one that failed. The
                // key is dropped and the row re-reads the cache after 2 s, in case the lookup has
                // finished by then.
                if (LiveTrackAllMembersFrag.this.addressHashMap.containsKey(ltlg.toString())) {
                    ((CheckInViewHolder) holder).latitudeText.setTag(null);
                    String val = LiveTrackAllMembersFrag.this.addressHashMap.get(ltlg.toString());
                    if(!TextUtils.isEmpty(val)) {
                        ((CheckInViewHolder) holder).latitudeText.setText(val);
                        groupMember.getLocationLog().setAddressString(val);
                    }
                    else {
                        ((CheckInViewHolder) holder).latitudeText.setText("");
                        LiveTrackAllMembersFrag.this.addressHashMap.remove(ltlg.toString());

                        ((CheckInViewHolder) holder).latitudeText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed runnable checks only the cache. If the row was
                                // recycled for another member meanwhile, it may write this
                                // member's address into it.
                                if (CardAdapter.this.getOuter().addressHashMap.containsKey(ltlg.toString())) {
                                    ((CheckInViewHolder) holder).latitudeText.setTag(null);
                                    String val = CardAdapter.this.getOuter().addressHashMap.get(ltlg.toString());
                                    if(!TextUtils.isEmpty(val)) {
                                        ((CheckInViewHolder) holder).latitudeText.setText(val);
                                        groupMember.getLocationLog().setAddressString(val);
                                    }
                                }
                            }
                        },2000);
                    }
                } else {
                    ((CheckInViewHolder) holder).latitudeText.setTag(groupMember);
                    ((CheckInViewHolder) holder).latitudeText.setText(groupMember.getLocationLog().getAddressString());
                    // The member is set as the view's tag, so the lookup's result is written to
                    // the view only if it still shows this member.
                    LiveTrackAllMembersFrag.this.getAddressFromLocation(groupMember,((CheckInViewHolder) holder).latitudeText);
                }
            } else {
                ((CheckInViewHolder) holder).latitudeText.setTag(null);
                ((CheckInViewHolder) holder).latitudeText.setText("");
            }
        }

        /**
         * Upper bounds pick the icon. For example, 45 shows the 50 icon, and values of 20 or
         * below, including 0 and negatives, show the 20 icon.
         */
        private void setBatteryLevel(DriverViewHolder holder, int value) {
            holder.batteryText.setText("" + value);
            if (value <= 20) {
                holder.batteryImage.setImageResource(R.drawable.battery_20_black_24dp);
            } else if (value <= 30) {
                holder.batteryImage.setImageResource(R.drawable.battery_30_black_24dp);
            } else if (value <= 50) {
                holder.batteryImage.setImageResource(R.drawable.battery_50_black_24dp);
            } else if (value <= 60) {
                holder.batteryImage.setImageResource(R.drawable.battery_60_black_24dp);
            } else if (value <= 80) {
                holder.batteryImage.setImageResource(R.drawable.battery_80_black_24dp);
            } else if (value > 80) {
                holder.batteryImage.setImageResource(R.drawable.battery_90_black_24dp);
            }
        }

        @Override
        public int getItemCount() {
            return groupMembers.size();
        }

        /**
         * Returns the position, and the adapter does not declare stable ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        final class VehicleViewHolder extends RecyclerView.ViewHolder {
            public ImageView       profileImage;
            public CustomFontTextView nameText;
            public CustomFontTextView speedText;
            public CustomFontTextView updatedSinceText;
            public CustomFontTextView checkInTypeText;

            public VehicleViewHolder(View itemView) {
                super(itemView);
                this.profileImage = itemView.findViewById(R.id.iv_prof_pic);
                this.nameText = itemView.findViewById(R.id.tv_prof_name);
                this.speedText = itemView.findViewById(R.id.tv_speed);
                this.updatedSinceText = itemView.findViewById(R.id.tv_updated_since);
                this.checkInTypeText = itemView.findViewById(R.id.tvCheckInType);
            }
        }

        /**
         * Base holder for the address rows. bindAddress casts to this type, which works because
         * DriverViewHolder extends it.
         */
        public class CheckInViewHolder extends RecyclerView.ViewHolder {

            public ImageView profileImage;

            public CustomFontTextView nameText;

            public CustomFontTextView latitudeText;
            public CustomFontTextView longitudeText;

            public CheckInViewHolder(View itemView) {
                super(itemView);
                profileImage = itemView.findViewById(R.id.iv_prof_pic);
                nameText = itemView.findViewById(R.id.tv_prof_name);
                latitudeText = itemView.findViewById(R.id.tv_last_loc_latitude);
                longitudeText = itemView.findViewById(R.id.tv_last_loc_longitude);
            }
        }

        public class DriverViewHolder extends CheckInViewHolder {
            public CustomFontTextView batteryText;
            private CustomFontTextView trashIcon;
            public ImageView batteryImage;

            public DriverViewHolder(View itemView) {
                super(itemView);
                batteryText = itemView.findViewById(R.id.battery_tv);
                trashIcon = itemView.findViewById(R.id.ivTrash);
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift.
                trashIcon.setVisibility(View.INVISIBLE);
                batteryImage = itemView.findViewById(R.id.batImageView);
            }
        }

        /**
         * Lets the anonymous listeners reach the fragment's fields and methods.
         */
        public LiveTrackAllMembersFrag getOuter() {
            return LiveTrackAllMembersFrag.this;
        }
    }


    /**
     * Formats the member's last point with AppUtils and passes it to navigation with an empty
     * label.
     */
    private void goToGoogle(LocationLogParent locationLogParent) {
        String location = AppUtils.formatLatLng(locationLogParent.getLatitude(), locationLogParent.getLongitude());
        AppUtils.openGoogleNavigation(mActivity, location,"");
    }

    /**
     * Geocodes the member's current point off the main thread, stores the result on the member and
     * in addressHashMap, and writes it to the view when the tag still matches.
     */
    public void getAddressFromLocation(final GroupMember member, final TextView textView) {
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            // The key is built in onPreExecute on the main thread from the position at that
            // moment. It is reused in onPostExecute even if the member has moved since.
            private CustomLatLng ltlg;

            @Override
            protected String doInBackground(String... values) {
                return lookupAddress();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (mActivity != null) {
                    // An empty result means no address, the same as a failure. Both remove the
                    // cache key so a later bind can try again.
                    if (!TextUtils.isEmpty(result)) {
                        member.getLocationLog().setAddressString(result);
                        // The tag check skips views recycled to another member, but the member and
                        // the cache still get the address.
                        Object tag = textView.getTag();
                        if(tag!=null && tag.equals(member))
                            textView.setText(result);
                        addressHashMap.put(ltlg.toString(), result);
                        return;
                    }
                }

                if (addressHashMap.containsKey(ltlg.toString()))
                    addressHashMap.remove(ltlg.toString());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ltlg = new CustomLatLng(member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude());
                // The null value claims the key right away, so a second bind for the same point
                // treats the lookup as pending instead of starting another one.
                addressHashMap.put(ltlg.toString(), null);
            }

            private String lookupAddress() {

                // Raises this pool thread's priority above the default for the rest of its run, so
                // address lookups get CPU before other background work.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                final AppCompatActivity activity = mActivity;
                if (activity != null) {
                    // Uses the app's configured locale, and falls back to the JVM default when it
                    // is null.
                    Locale currentLocale = activity.getResources().getConfiguration().locale;
                    if (currentLocale == null) {
                        currentLocale = Locale.getDefault();
                    }
                    Geocoder geocoder = new Geocoder(activity, currentLocale);
                    List<Address> addresses = null;
                    Address addres = null;
                    try {
                        // Only a single address is requested.
                        addresses = geocoder.getFromLocation(
                                member.getLocationLog().getLatitude(),
                                member.getLocationLog().getLongitude(),
                                1);

                        // The lines of the first address are joined with ", " and the trailing
                        // separator is cut. For example, lines A and B give "A, B", and no address
                        // gives an empty string.
                        StringBuilder addressLocation = new StringBuilder("");
                        if (addresses != null && addresses.size() > 0) {
                            addres = addresses.get(0);
                        }

                        if (addres != null) {
                            for (int i = 0; i <= addres.getMaxAddressLineIndex(); i++) {
                                addressLocation.append(addres.getAddressLine(i)).append(", ");
                            }
                        }
                        if (addressLocation.length() >= 2)
                            addressLocation.delete(addressLocation.length() - 2, addressLocation.length());
                        return addressLocation.toString();

                    }catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }

                } else {
                    return null;
                }
            }
        };

        // On API 11 and above the thread pool lets lookups run in parallel; the plain execute used
        // below that version runs tasks one after another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }

}
