/*
 * Shows tracked vehicles as markers on a Google map, with a bottom-sheet list of the same vehicles
 * below it. While the fragment is resumed, a timer asks the server every 5 seconds for today's
 * vehicle locations. Each reply replaces the shared member list and then refreshes both the
 * adapter and the map markers. The first reply after a start clears the map, draws every marker,
 * draws the argument circle and places the camera; later replies move existing markers and drop
 * markers of vehicles no longer returned. Marker icons load in the background and are tracked by
 * member id, and the device's own location is kept only as the starting point for navigation from
 * a list row.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.LatLngInterpolator;
import com.daltano.app.familyhawkutil.ViewBinder;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.views.CustomFontTextView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListFrag extends CustomFragment implements OnMapReadyCallback {
    /**
     * Cached so that onCreateView inflates the layout, reads arguments and starts location updates
     * only once; later calls return this same view.
     */
    View returnView;
    RecyclerView rcv_group;
    VehicleAdapter adapter;
    AppCompatActivity mActivity;
    /**
     * Shared by the network callback, the adapter, the marker code and the outgoing intents. It is
     * cleared and refilled in place, never replaced, so every reader always sees the newest
     * contents.
     */
    ArrayList<VehicleMember> groupMembers = new ArrayList<>();
    private boolean goToLocationFrag = false;
    /**
     * Circle radius passed to CircleOptions, which takes meters; it comes from the arguments and
     * is forwarded to the POI report.
     */
    long radius;
    /**
     * Derived from the drawn circle by AppUtils.getZoomLevel and used only for the POI-mode
     * camera.
     */
    int zoomLevel;
    double latitude, longitude;
    GoogleMap mMap;
    /**
     * Counts timer ticks since the last startTimer and is reset to 0 there. After a resume, the
     * first tick sets it to 1, so that reply triggers a full redraw; the tick that sets it to 2
     * and every later tick only update markers.
     */
    int locationTimerCount = 0;
    private Timer locationTime;
    private TimerTask locationTimerTask;
    /**
     * Maps a member id to its marker, so markers can be animated, replaced or removed without
     * clearing the whole map.
     */
    private LongSparseArray<Marker> mapPositions = new LongSparseArray<>();

    // bunch of location related apis
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    /**
     * Latest device fix from the fused provider. It stays null until the first update arrives, or
     * for good if location permission was not granted.
     */
    private Location mCurrentLocation;
    /**
     * Chooses the options menu, the menu action and how the camera is placed on a full redraw.
     */
    boolean isPOIReport;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.vehicle_list_frag, group, false);
            setHasOptionsMenu(true);
            mActivity = (AppCompatActivity) getActivity();
            init(returnView);
            if (getArguments() != null) {
                isPOIReport = getArguments().getBoolean("POIReport", false);
                radius = getArguments().getLong("radius");
                latitude = getArguments().getDouble("latitude");
                longitude = getArguments().getDouble("longitude");
            }
            initLocation(mActivity);
        }

        return returnView;
    }

    private void init(View view) {
        initRecyclerView(view);
        initializeMap();
        // The recycler itself acts as the bottom sheet. Its peek height is one item row plus 20
        // px, so a single row stays visible while the sheet is collapsed.
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(rcv_group);
        behavior.setPeekHeight(mActivity.getResources().getDimensionPixelSize(
                R.dimen.member_item_height) + 20);
        rcv_group.setNestedScrollingEnabled(true);
        // The FAB only expands the sheet; collapsing it is left to dragging.
        view.findViewById(R.id.fab_down).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });

    }

    private void initializeMap() {
        // The map fragment must be declared in the layout under R.id.map; getMapAsync later
        // delivers onMapReady to this fragment.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        if (mapFragment.getView() != null) {
            mapFragment.getView().setClickable(false);
            // Lets the map's ancestors intercept touches again, and returns false so the map still
            // handles the event itself.
            mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mapFragment.getView().getParent().getParent()
                            .requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
        }
    }

    private void initRecyclerView(View view) {
        rcv_group = view.findViewById(R.id.rcv_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_group.setLayoutManager(layoutManager);
        adapter = new VehicleAdapter();
        rcv_group.setAdapter(adapter);
    }


    /**
     * Runs after every server reply, failures included. On failure groupMembers is left unchanged,
     * so the list and markers are simply redrawn from the previous data.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The first load draws all markers and fits the camera; later refreshes move the
            // markers.
            markLocations(locationTimerCount <= 1);
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Posts a request for one time range of vehicle locations for the stored parent id and fills
     * groupMembers from the reply. The timer always passes the current day's start and end millis.
     */
    public void getData(long startTime, long endTime) {
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("day", AppUtils.getDayName(startTime));
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("type", "VEHICLE");
            jsonObject.put("currentVersion", 19);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is dropped once mActivity is null, which onDestroy sets. Otherwise every
        // outcome, success or error toast, ends in notifyDataSetChanged.
        apiClient.post("https://portal.fleet-tracking.example/vehicle/location/all", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (apiResponse.body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(apiResponse.body);
                                // Only a status of SUCCESS, in any letter case, updates the data.
                                // Any other status shows the server's errorMessage, and only when
                                // an err object is present.
                                if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS"))
                                {
                                    if (jsonObject.has("payLoad")) {
                                        JSONObject jsonObjectPayLoad = jsonObject.getJSONObject("payLoad");
                                        // isNull is true both for a missing key and for JSON null,
                                        // so either case keeps the previous members.
                                        if (!jsonObjectPayLoad.isNull("list")) {
                                            // Cleared before parsing, so a JSONException partway
                                            // through the array leaves only the entries parsed
                                            // before it.
                                            groupMembers.clear();
                                            JSONArray jsonArray = jsonObjectPayLoad.getJSONArray("list");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                VehicleMember groupMember = new VehicleMember();
                                                groupMember.init(groupMember, jsonArray.getJSONObject(i));
                                                groupMembers.add(groupMember);
                                            }
                                        }
                                    }
                                }else if (jsonObject.has("err")) {
                                    JSONObject jsonObjectPayLoad = jsonObject.getJSONObject("err");
                                    String errMsg = jsonObjectPayLoad.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE){
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * With true, all overlays are redrawn and the camera is placed. With false, markers of
     * vanished members are removed, visible markers glide to their new positions, and missing
     * markers are created.
     */
    protected void  markLocations(boolean isNeedToMoveMap) {
        try {
            if (mMap != null) {
                if (isNeedToMoveMap) {
                    // clear also removes the circle, so it is redrawn below; mapPositions is
                    // cleared to match the now-empty map.
                    mMap.clear();
                    mapPositions.clear();
                    // With no members nothing more is drawn: no markers, no circle, and the camera
                    // stays where it is.
                    if (groupMembers != null && !groupMembers.isEmpty()) {
                        for (int i = 0; i < groupMembers.size(); i++) {
                            VehicleMember currentMember = groupMembers.get(i);
                            if (currentMember.hasLocation()) {
                                // Marker creation is asynchronous, so markers show up after the
                                // camera has already moved.
                                loadBitmapForMarker(i);
                            }
                        }
                        // Centered on the argument coordinates; its size feeds the zoom level
                        // computed on the next line.
                        Circle circle = mMap.addCircle(new CircleOptions()
                                .center(new LatLng(latitude, longitude))
                                .radius(radius)
                                .strokeColor(Color.BLACK)
                                .fillColor(getResources().getColor(R.color.circleFillcolor))
                                .strokeWidth(2));
                        zoomLevel = AppUtils.getZoomLevel(circle);
                        // POI mode centers on the circle at its derived zoom; otherwise the camera
                        // fits every vehicle that has a location.
                        if (isPOIReport) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
                        } else {
                            animateCameraToStart();
                        }

                    }
                } else {
                    // Stale markers must go before the loop, which only visits members that are
                    // still present.
                    checkAndRemoveMarker();
                    for (int i = 0; i < groupMembers.size(); i++) {
                        VehicleMember currentMember = groupMembers.get(i);
                        // A member whose icon is still loading has no entry yet, so it gets
                        // another load; onPostExecute removes any existing marker for the id
                        // first, so only one marker is left per member.
                        Marker m = mapPositions.get(currentMember.getMemberId());
                        if (m != null) {
                            if (m.isVisible()) {
                                // Markers that are not visible are left where they are.
                                ViewBinder.animateMarker(m, new LatLng(currentMember.getLocationLog().getLatitude(), currentMember.getLocationLog().getLongitude()),
                                        new LatLngInterpolator.LinearLatLngInterpolator());
                            }
                        } else if (currentMember.hasLocation()) {
                            loadBitmapForMarker(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects ids of markers whose member is no longer in groupMembers, then removes them from
     * both the map and mapPositions. Ids are gathered first so the index-based loop does not
     * shrink mapPositions while walking it.
     */
    private void checkAndRemoveMarker() {
        List<Long> removeMember = new ArrayList<>();
        boolean isMemberRemoved;
        for (int i = 0; i < mapPositions.size(); i++) {
            isMemberRemoved = true;
            long memberId = mapPositions.keyAt(i);
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.getMemberId() == memberId) {
                    isMemberRemoved = false;
                    break;
                }
            }
            if (isMemberRemoved) removeMember.add(memberId);
        }
        for (Long id :
                removeMember) {
            // Each collected id came from mapPositions and is removed only once, so the lookup is
            // never null here.
            mapPositions.get(id).remove();
            mapPositions.remove(id);
        }
    }

    private void animateCameraToStart() {
        try {
            moveCameraAccordingToAllMembers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the camera to all members' last locations with 100 px padding. Zoom is capped at 14
     * during the move, so a single vehicle, whose bounds shrink to a point, is not shown at
     * maximum zoom. The idle listener lifts the cap once the camera settles and then removes
     * itself.
     */
    private void moveCameraAccordingToAllMembers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean isNoLatLongValues = true;
        for (GroupMember groupMember : groupMembers) {
            // Only fixes with a non-zero latitude or longitude count toward the bounds, so a fix
            // at (0, 0) is skipped. If nothing qualifies, the camera is left where it is.
            if (groupMember.getLocationLog().getLatitude() != 0 || groupMember.getLocationLog().getLongitude() != 0) {
                isNoLatLongValues = false;
                builder.include(new LatLng(groupMember.getLocationLog().getLatitude(), groupMember.getLocationLog().getLongitude()));
            }
        }
        if (!isNoLatLongValues) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // remove restriction
                    if (mMap != null) {
                        mMap.resetMinMaxZoomPreference();
                        mMap.setOnCameraIdleListener(null);
                    }
                }
            });

            mMap.setMaxZoomPreference(14);
            mMap.moveCamera(cameraUpdate);
        }
    }


    /**
     * The background step picks a green car icon when vehicle status is above 0 and a red one
     * otherwise, scaled to 40 dp wide (height keeps the aspect ratio, never upscaled).
     * onPostExecute runs on the main thread and adds the marker.
     */
    private void loadBitmapForMarker(final int memberIndex) {
        new AsyncTask() {

            // The member is captured when the task is created, so its position and name come from
            // that object even if groupMembers is refilled before the task finishes.
            VehicleMember member = groupMembers.get(memberIndex);

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadBitmap();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Bitmap bitmap = (Bitmap) o;
                if (mActivity != null && member != null) {
                    // Replaces any marker already stored for this member, so repeated loads do not
                    // stack icons.
                    if (mapPositions.get(member.getMemberId()) != null) {
                        mapPositions.get(member.getMemberId()).remove();
                    }
                    String name = member.checkAndGetName();
                    // Skips adding the marker when the list has shrunk below this index since the
                    // task started.
                    if (groupMembers.size() > memberIndex) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(
                                new LatLng(member.getLocationLog().getLatitude(),
                                        member.getLocationLog().getLongitude()))
                                .title(name);
                        if (bitmap != null) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        } else {
                            // Used when the icon could not be loaded: a white marker showing the
                            // first letter of the member's name.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                    AppUtils.createMarkerBitmap(name.substring(0, 1),
                                            mActivity, Color.WHITE)));
                        }
                        Marker m = mMap.addMarker(markerOptions);
                        mapPositions.put(member.getMemberId(), m);
                    }
                }
            }

            private Bitmap loadBitmap() {
                Bitmap targetBitmap = null;
                if (mActivity != null) {
                    try {
                        // Picasso's get() loads synchronously, which is acceptable here because
                        // this runs inside doInBackground.
                        if (groupMembers.size() > memberIndex) {
                            if(member.getVehicleStatus() > 0) {
                                targetBitmap = Picasso.with(mActivity.getApplicationContext())
                                        .load(R.drawable.car_green)
                                        .resize(ViewUtils.dpToPx(40.0F), 0)
                                        .onlyScaleDown()
                                        .get();
                            }else{
                                targetBitmap = Picasso.with(mActivity.getApplicationContext())
                                        .load(R.drawable.car_red)
                                        .resize(ViewUtils.dpToPx(40.0F), 0)
                                        .onlyScaleDown()
                                        .get();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return targetBitmap;
            }
        }.execute();
    }

    /**
     * Sets the field to null so the next startTimer builds a fresh Timer; a cancelled Timer cannot
     * be scheduled again.
     */
    private void stopTimer() {
        if (locationTime != null) {
            locationTime.cancel();
            locationTime.purge();
            locationTime = null;
        }
    }

    /**
     * Does nothing if a timer is already running. The Handler binds to the calling thread (the
     * main thread, from onResume), so each tick's request and UI work run there. The first tick
     * fires at once, then one every 5000 ms.
     */
    private void startTimer() {
        if (locationTime == null) {
            locationTimerCount = 0;
            final Handler handler = new Handler();
            locationTime = new Timer();
            locationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {@Override public final void run() {
                        // Ticks posted before a pause or destroy are ignored rather than starting
                        // a new request.
                        if (mActivity != null && isResumed()) {
                            locationTimerCount++;
                            getData(AppUtils.getStartOfDayMillis(), AppUtils.getEndOfDayMillis());
                        }
                    }
                    });
                }
            };
            locationTime.scheduleAtFixedRate(locationTimerTask, 0, 5000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so it holds only the one inflated menu; which one depends on POI
        // mode.
        menu.clear();
        if(isPOIReport) {
            inflater.inflate(R.menu.poi_menu, menu);
        }else{
            inflater.inflate(R.menu.fuel_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each mode reacts only to its own menu item; anything else goes to the superclass.
        if(isPOIReport) {
            if (item.getItemId() == R.id.item_poi_report) {
                gotoPointOfInterest();
                return true;
            }
        }else{
            if(item.getItemId() == R.id.item_fuel){
                gotoFuelDashboard();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Polling runs only between onResume and onPause.
        startTimer();
        super.onResume();

    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops polling and device updates. Nulling mActivity makes pending API callbacks and icon
        // tasks skip their work.
        super.onDestroy();
        stopTimer();
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mActivity = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        markLocations(true);
        mMap.setTrafficEnabled(true);
        if (mActivity != null && ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // Returning true consumes the click, so the map does not center on the device; instead
        // every vehicle is redrawn and the camera is refit.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                markLocations(true);

                return true;
            }
        });

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }


    /**
     * Asks for high-accuracy updates every 5 s (at most one per second). They arrive on the
     * calling thread's looper and only update mCurrentLocation. Without permission it returns
     * before requesting, leaving mCurrentLocation null.
     */
    private void initLocation(Context context) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        // Listener for location found
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // location is received
                mCurrentLocation = locationResult.getLastLocation();
            }
        };

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Creating location settings request object
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback, Looper.myLooper());
    }

    /**
     * Opens the host activity on the fuel dashboard fragment and passes the current member list as
     * an extra.
     */
    private void gotoFuelDashboard() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", FuelDashboardFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.fuel_dashboard));
        intent.putExtra("fuelDashboard", groupMembers);
        startActivity(intent);
    }

    /**
     * Opens the POI report with the member list and the same circle center and radius used on this
     * map.
     */
    private void gotoPointOfInterest() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", POIReport.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.poi_report));
        intent.putExtra("pointOfInterest", groupMembers);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("radius", radius);
        startActivity(intent);
    }

    private void checkAndHandleNoRecordException() {
    }


    /**
     * Reads groupMembers directly, with no copy, so it must be notified after every change to that
     * list.
     */
    final class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public VehicleAdapter() {
            
        }

        public final VehicleListFrag getFrag() {
            return VehicleListFrag.this;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_vehicle, parent, false);
            return new VehicleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final VehicleViewHolder viewHolder = (VehicleViewHolder) holder;
            final VehicleMember member = groupMembers.get(position);
            String name = member.checkAndGetName();
            viewHolder.name.setText(name);
            viewHolder.profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Navigation runs from the device's last fix to the vehicle's last logged
                    // location; mCurrentLocation may still be null here.
                    AppUtils.openNavigationToParent(getFrag().mActivity, mCurrentLocation, member.getLocationLog());
                }
            });

            ((VehicleViewHolder) holder).threeDots.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View view) {
                    PopupMenu popup = new PopupMenu(getFrag().mActivity, viewHolder.threeDots);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.vehicle_options_menu, popup.getMenu());
                    // The reminder item is hidden, leaving share live location as the only handled
                    // choice.
                    popup.getMenu().findItem(R.id.item_task_reminder).setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {
                            if(item.getItemId() == R.id.item_share_live_location){

                                // Launches the share screen for this parent and member with
                                // request code 100, through the fragment so any result comes back
                                // to it.
                                Intent intent = new Intent(getFrag().mActivity, CommonActivity.class);
                                intent.putExtra("parentId", member.getParentId());
                                intent.putExtra("memberId", member.getMemberId());

                                intent.putExtra("frag_name", ShareVehicleLocationFrag.class.getSimpleName());
                                intent.putExtra("url","https://portal.fleet-tracking.example/driver-live-location-link");
                                intent.putExtra("title","Share " + member.getName() + " Live Location");
                                intent.putExtra("isFromGroup", true);
                                getFrag().startActivityForResult(intent, 100);
                                return true;
                            }

                            return false;
                        }
                    });
                    popup.show();

                }
            });

            // A status above 0 means the vehicle is shown as ON in green with its speed; 0 or
            // below shows OFF in red with the speed hidden.
            if (member.getVehicleStatus() > 0) {
                viewHolder.checkInType.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_dark_green));
                viewHolder.checkInType.setText("ON");
                viewHolder.profilePic.setImageResource(R.drawable.icon_car_green);
                viewHolder.speed.setVisibility(View.VISIBLE);
                // Speed is multiplied by 3.6 and truncated, the m/s to km/h factor: 12.5 gives 45
                // kmph.
                viewHolder.speed.setText(mActivity.getString(R.string.speed_lbl) + " " + (int) (member.getLocationLog().getSpeed() * 3.6) + " kmph");
                if(member.getIgnitionTime() > 0) {
                    // Built at a resolution of one second and one week. When the text already
                    // contains "ago" it is used as is; otherwise "on " is inserted before it,
                    // giving "Switched ON on ...".
                    String relativeTime = DateUtils.getRelativeDateTimeString(mActivity, member.getIgnitionTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
                    StringBuilder builder = new StringBuilder("Switched ON ");
                    if (!relativeTime.contains("ago")) {
                        builder.append("on ");
                    }
                    builder.append(relativeTime);
                    viewHolder.updatedSince.setText(builder.toString());
                    viewHolder.updatedSince.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.updatedSince.setVisibility(View.GONE);
                }
            } else {
                viewHolder.speed.setVisibility(View.GONE);
                viewHolder.profilePic.setImageResource(R.drawable.icon_car_red);
                viewHolder.checkInType.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
                viewHolder.checkInType.setText("OFF");
                // Same text rule as the ON branch, starting with "Switched OFF " instead.
                if(member.getIgnitionTime() > 0) {
                    String relativeTime = DateUtils.getRelativeDateTimeString(mActivity, member.getIgnitionTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
                    StringBuilder builder = new StringBuilder("Switched OFF ");
                    if (!relativeTime.contains("ago")) {
                        builder.append("on ");
                    }
                    builder.append(relativeTime);
                    viewHolder.updatedSince.setText(builder.toString());
                    viewHolder.updatedSince.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.updatedSince.setVisibility(View.GONE);
                }
            }


            // Tapping a row returns that member's group id to the caller as RESULT_OK and closes
            // the host activity.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("selectedGrpId", member.getGroupId());
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return groupMembers.size();
        }

        /**
         * The id is just the position, so it changes whenever the list is reordered or refilled.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Holds the row views looked up once per inflation; the tick image is looked up but not
         * kept.
         */
        final class VehicleViewHolder extends RecyclerView.ViewHolder {

            public ImageView profilePic;
            public CustomFontTextView name;
            public CustomFontTextView checkInType;
            public CustomFontTextView speed;
            public CustomFontTextView updatedSince;
            public CustomFontTextView threeDots;

            public VehicleViewHolder(View itemView) {
                super(itemView);
                profilePic = itemView.findViewById(R.id.iv_prof_pic);
                name = itemView.findViewById(R.id.tv_prof_name);
                ImageView selected = itemView.findViewById(R.id.ivTick);
                speed = itemView.findViewById(R.id.tv_speed);
                updatedSince = itemView.findViewById(R.id.tv_updated_since);
                checkInType = itemView.findViewById(R.id.tvCheckInType);
                threeDots = itemView.findViewById(R.id.tv_three_dots);
            }
        }
    }
}
