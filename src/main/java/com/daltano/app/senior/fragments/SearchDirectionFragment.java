/*
 * Shows a map screen where the user picks a start and a destination through PlacesActivity,
 * fetches a route in the background and draws it with start and end markers. onCreateView wires
 * the map and views; onActivityResult stores each pick in startLoc or endLoc and calls
 * handleDirectionSearch, which builds a request URL and hands it to getTravelTime. The first
 * parsed route is kept in directionParsedDatas and drawn by handlePolyLineAndMarker. Because the
 * map arrives asynchronously, onMapReady redraws a kept route if the search finished first.
 * Position updates from ClientRegistry, observed from init until onDestroy, move a violet self
 * marker and the camera.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.daltano.app.familyhawkutil.DirectionsResponse;
import com.daltano.app.familyhawkutil.LatLngInterpolator;
import com.daltano.app.familyhawkutil.ViewBinder;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.PlacesActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.client.Position;
import com.daltano.app.senior.custom.ClientRegistry;
import com.daltano.app.senior.model.LabelledStrings;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDirectionFragment extends CustomFragment implements OnMapReadyCallback,
        Observer {

    /**
     * Set in onCreateView and nulled in onDestroy; the asynchronous callbacks update and
     * onPostExecute check it for null so they do nothing after destruction.
     */
    protected AppCompatActivity mActivity;
    protected TextView tv_start, tv_end, tv_back;
    /**
     * Each end holds either an address string, from a picked place, or coordinates, from a "my
     * location" pick; init may preset startLoc to the tracker's last log.
     */
    protected LocationLogParent startLoc, endLoc;

    protected GoogleMap mMap;
    protected SupportMapFragment mapFragment;
    protected View returnView;
    /**
     * Reset to null whenever the map is cleared, so the next position update creates a fresh
     * marker instead of animating a removed one.
     */
    Marker selfMarker = null;
    View ll_navigation, ll_search_directions;
    TextView tv_maneuver_icon, tv_maneuver, tv_next_maneuver_icon, tv_time, tv_distance;



    /**
     * Holds at most one route, the first one parsed; it is cleared before each new result and lets
     * onMapReady draw a route that arrived before the map.
     */
    private List<DirectionsResponse> directionParsedDatas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        returnView = inflater.inflate(R.layout.search_directions_fragment, container, false);

        // The cast requires the host to be an AppCompatActivity; init also relies on it having a
        // support action bar to hide.
        mActivity = (AppCompatActivity) getActivity();

        // The map is requested before the views are bound, but onMapReady only runs later, after
        // onCreateView has returned.
        initializeMap();
        init(returnView);

        return returnView;
    }

    private void init(View returnView){

        tv_end = returnView.findViewById(R.id.tv_end);
        tv_start = returnView.findViewById(R.id.tv_start);
        tv_back = returnView.findViewById(R.id.tv_back);
        ll_navigation = returnView.findViewById(R.id.ll_navigation);
        ll_search_directions = returnView.findViewById(R.id.ll_search_directions);
        tv_maneuver_icon = returnView.findViewById(R.id.tv_maneuver_icon);
        tv_maneuver = returnView.findViewById(R.id.tv_maneuver);
        tv_next_maneuver_icon = returnView.findViewById(R.id.tv_next_maneuver_icon);
        tv_time = returnView.findViewById(R.id.tv_time);
        tv_distance = returnView.findViewById(R.id.tv_distance);

        // With GPS on, the start defaults to the last tracked location, which may still be null if
        // nothing has been tracked yet.
        if (AppUtils.isGpsEnabled(mActivity)) startLoc = LocationTracker2.lastLog;

        tv_back.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        // Registers for position updates; onDestroy removes this registration.
        ClientRegistry.getInstance().addObserver(this);
        mActivity.getSupportActionBar().hide();
    }

    private void initializeMap() {

        // The map fragment must be declared with id map inside the inflated layout, or the
        // getMapAsync call fails.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        if (mapFragment.getView() != null) {
            mapFragment.getView().setClickable(false);
            mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Lets the ancestors two levels up keep intercepting touches; returning false
                    // leaves the event for the map's own handling.
                    mapFragment.getView().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start) {
            chooseStartLocation();
        } else if (v.getId() == R.id.tv_end) {
            chooseEndLocation();
        } else if (v.getId() == R.id.tv_back) {
            mActivity.finish();
        }

    }

    /**
     * Opens the place picker with request code 500. When the destination already equals the
     * tracker's last log, the "my location" option is hidden and the current coordinates are
     * passed as loc instead.
     */
    private void chooseStartLocation(){
        boolean showChooseMyLocation = true;
        LatLng loc = null;

        if (LocationTracker2.lastLog != null && endLoc != null &&
                endLoc.equals(LocationTracker2.lastLog)){
            showChooseMyLocation = false;
            loc = new LatLng(LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude());
        }

        Intent intent = new Intent(mActivity, PlacesActivity.class);
        intent.putExtra("searchHint", getResources().getString(R.string.choose_starting_point));
        intent.putExtra("showChooseMyLocation", showChooseMyLocation);
        if (loc != null){
            intent.putExtra("loc", loc);
        }

        startActivityForResult(intent, 500);
    }

    /**
     * Mirror of chooseStartLocation for the destination, using request code 501 and comparing
     * against startLoc.
     */
    private void chooseEndLocation(){
        boolean showChooseMyLocation = true;
        LatLng loc = null;

        if (LocationTracker2.lastLog != null && startLoc != null &&
                startLoc.equals(LocationTracker2.lastLog)){

            showChooseMyLocation = false;
            loc = new LatLng(LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude());
        }

        Intent intent = new Intent(mActivity, PlacesActivity.class);
        intent.putExtra("searchHint", getResources().getString(R.string.choose_destination_point));
        intent.putExtra("showChooseMyLocation", showChooseMyLocation);
        if (loc != null){
            intent.putExtra("loc", loc);
        }
        startActivityForResult(intent, 501);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);


        mMap.setTrafficEnabled(true);

        // Without fine or coarse location permission this returns before setMyLocationEnabled,
        // which needs one of them, and skips the initial camera move; a kept route is still drawn.
        if (mActivity != null && ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!directionParsedDatas.isEmpty()) handlePolyLineAndMarker(directionParsedDatas.get(0));
            return;
        }
        mMap.setMyLocationEnabled(true);
        // Returning true consumes the click, so the map does not run its default camera move to
        // the user's location.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                return true;
            }
        });

        // With both ends chosen, a route kept from an earlier search is redrawn; otherwise the
        // camera is centred on the last tracked location at zoom 14 when GPS is on.
        if (startLoc != null && endLoc != null){
            if (!directionParsedDatas.isEmpty()){
                handlePolyLineAndMarker(directionParsedDatas.get(0));
            }
        } else {

            if (AppUtils.isGpsEnabled(mActivity)){
                if (LocationTracker2.lastLog != null) {
                    final LatLng latLng = new LatLng(LocationTracker2.lastLog.getLatitude(),
                            LocationTracker2.lastLog.getLongitude());
                    final CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(14.0f).build();
                    // If moving the camera throws this early, the same move is retried once the
                    // map has loaded; clearing the callback first replaces any pending one.
                    try {
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } catch (Exception e){
                        e.printStackTrace();
                        mMap.setOnMapLoadedCallback(null);
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        });
                    }

                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or missing data changes nothing and starts no search.
        if (resultCode == Activity.RESULT_OK && data != null){

            Serializable serializable = data.getSerializableExtra("placeModel");
            Parcelable loc = data.getParcelableExtra("loc");
            // A place model takes priority over a loc extra. Its value becomes the address string
            // sent for routing, and its hint is the text shown in the field.
            if (serializable != null && serializable instanceof LabelledStrings){

                LabelledStrings labelledStrings = (LabelledStrings) serializable;

                if (requestCode == 500){

                    startLoc = new LocationLogParent();
                    startLoc.setAddressString(labelledStrings.value);
                    startLoc.setDisplayData(labelledStrings.hint);
                    tv_start.setText(startLoc.getDisplayData());

                } else if (requestCode == 501){

                    endLoc = new LocationLogParent();
                    endLoc.setAddressString(labelledStrings.value);
                    endLoc.setDisplayData(labelledStrings.hint);
                    tv_end.setText(endLoc.getDisplayData());

                }
            } else if (loc != null && loc instanceof LatLng){

                LatLng latLng = (LatLng) loc;
                if (requestCode == 500){

                    startLoc = new LocationLogParent();
                    startLoc.setLatitude(latLng.latitude);
                    startLoc.setLongitude(latLng.longitude);
                    tv_start.setText(mActivity.getResources().getString(R.string.your_location));

                } else if (requestCode == 501){

                    endLoc = new LocationLogParent();
                    endLoc.setLatitude(latLng.latitude);
                    endLoc.setLongitude(latLng.longitude);
                    tv_end.setText(mActivity.getResources().getString(R.string.your_location));

                }

            }

            // Runs after every successful pick, but handleDirectionSearch does nothing until both
            // ends are set.
            handleDirectionSearch();


        }
    }

    /**
     * Sends each end as its address string when present, else as a LatLng. Coordinates of exactly
     * 0,0 count as unset, so for example a start with no address and latitude 0, longitude 0 is
     * passed to buildDirectionsUrl as null.
     */
    protected void handleDirectionSearch(){

        if (startLoc != null && endLoc != null){

            Object start = startLoc.getAddressString();
            if (start == null){
                if(startLoc.getLongitude() != 0 || startLoc.getLatitude() != 0) {
                    start = new LatLng(startLoc.getLatitude(), startLoc.getLongitude());
                }
            }

            Object end = endLoc.getAddressString();
            if (end == null){
                if(endLoc.getLongitude() != 0 || endLoc.getLatitude() != 0) {
                    end = new LatLng(endLoc.getLatitude(), endLoc.getLongitude());
                }
            }

            String api_key = getString(R.string.google_api_key);
            String url = DirectionsParser.buildDirectionsUrl(start, end, api_key);

            getTravelTime(url);
        }

    }

    /**
     * java.util.Observable notifies on the thread that posted the change, so map work is moved to
     * the UI thread. Non-null data is cast to Position, and updates are dropped while the fragment
     * is not visible.
     */
    @Override
    public void update(Observable o, Object data) {

        if (mActivity == null) return;
        if (o instanceof ClientRegistry && data != null){
            final Position position = (Position) data;
            if (isVisible()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                        handleSelfMarker(latLng);
                    }
                });
            }
        }
    }

    /**
     * The first fix adds a violet marker and later fixes animate it over 200 ms, but only while it
     * is visible. Each call moves the camera to the new position at zoom 18, which overrides the
     * route framing.
     */
    private void handleSelfMarker(LatLng latLng){
        if (mMap == null) return;
        if (selfMarker == null) {
            MarkerOptions options = new MarkerOptions().position(latLng).icon
                    (BitmapDescriptorFactory.
                    defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
            selfMarker = mMap.addMarker(options);
        } else if (selfMarker.isVisible()){
            ViewBinder.animateMarkerWithDuration(selfMarker, latLng, new LatLngInterpolator.LinearLatLngInterpolator(),
                    200L);
        }

        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(18.0f).build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Without a network it only shows an alert. Otherwise the task parses in the background into
     * its own parsedDatas field, which onPostExecute then reads on the UI thread.
     */
    private void getTravelTime(final String url){

        if(ConnectivityReceiver.isNetworkAvailable(mActivity)){

            AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {

                private List<DirectionsResponse> parsedDatas;

                @Override
                protected String doInBackground(String... voids) {

                    // A value of -1 is slightly above the default thread priority of 0, since
                    // lower numbers mean higher priority.
                    android.os.Process.setThreadPriority(-1);

                    String json = null;
                    try {
                        // An IO or JSON failure leaves parsedDatas null, so onPostExecute clears
                        // the kept route without drawing a new one.
                        json = ApiClient.fetchUrl(url);

                        JSONObject jsonObject = new JSONObject(json);
                        DirectionsParser parser = new DirectionsParser();

                        parsedDatas = parser.parseRoutesWithSteps(jsonObject);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPreExecute(){
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String result){

                    super.onPostExecute(result);

                    if (mActivity == null) return;
                    // Activity.isDestroyed exists only from API 17, so on older versions the
                    // result is dropped before it touches any views.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || mActivity.isDestroyed()){
                        return;
                    }

                    // Clearing first keeps only the latest result. A failed search empties the
                    // list but leaves the previous polyline on the map.
                    directionParsedDatas.clear();
                    if (parsedDatas != null && !parsedDatas.isEmpty()) {

                        DirectionsResponse datas = parsedDatas.get(0);
                        handlePolyLineAndMarker(datas);
                        directionParsedDatas.add(datas);

                        // The distance is wrapped in parentheses, and the duration is shown as
                        // returned.
                        tv_distance.setText("(" + datas.getDistance() + ")");
                        tv_time.setText(datas.getDuration());
                    }
                }
            };

            // From Honeycomb on, the thread pool lets this task run alongside other AsyncTasks
            // instead of waiting on the default serial executor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                async.execute();
            } else {
                async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils3.showInternetAlert(mActivity);
        }

    }

    /**
     * Null data, an unready map or an empty point list leave the map unchanged. Otherwise
     * everything is cleared, including the self marker, before the route and its end markers are
     * drawn.
     */
    private void handlePolyLineAndMarker(DirectionsResponse datas){

        if (datas == null)return;
        if (mMap == null) return;

        List<LatLng> polyData = datas.getPoints();
        if (polyData != null) {

            if (!polyData.isEmpty()) {

                mMap.clear();
                selfMarker = null;

                PolylineOptions lineOptions =  new PolylineOptions()
                        .addAll(polyData).color(mActivity.getResources().getColor(R.color.light_blue_600))
                        .zIndex(5).width(14).geodesic(true);

                mMap.addPolyline(lineOptions);
                animateCameraToStart(polyData);

                // Markers are placed on the first and last polyline points, not on the picked
                // locations themselves.
                LatLng startPoint = polyData.get(0);
                LatLng endPoint = polyData.get(polyData.size() - 1);

                // With GPS off, or with GPS on but no tracked log yet, both a default start marker
                // and an azure end marker are drawn.
                if (AppUtils.isGpsEnabled(mActivity)) {

                    if (LocationTracker2.lastLog == null){
                        mMap.addMarker(new MarkerOptions().position(startPoint));

                        mMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                        return;
                    }

                    // No marker for a route end that lies within 10 m of the current location
                    float[] resultA = new float[1], resultB = new float[1];
                    android.location.Location.distanceBetween(startPoint.latitude, startPoint.longitude,
                            LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude(),
                            resultA);

                    android.location.Location.distanceBetween(endPoint.latitude, endPoint.longitude,
                            LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude(),
                            resultB);

                    // The start check wins when both ends are close. For example, a start 6 m away
                    // shows only the end marker, while a start 40 m away with an end 8 m away
                    // shows only the start marker.
                    if (resultA[0] <= 10){
                        mMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                    } else if (resultB[0] <= 10){
                        mMap.addMarker(new MarkerOptions().position(startPoint));
                    } else {
                        mMap.addMarker(new MarkerOptions().position(startPoint));

                        mMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                    }

                } else {
                    mMap.addMarker(new MarkerOptions().position(startPoint));
                    mMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                }

            }
        }
    }

    /**
     * Frames every route point. The padding is half the shorter screen side minus 150 px, so a
     * 1080 by 1920 screen gives 1080 / 2 - 150 = 390 px. The builder throws on an empty list,
     * which handlePolyLineAndMarker guards against.
     */
    private void animateCameraToStart(List<LatLng> polyData) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : polyData) builder.include(latLng);

        LatLngBounds bounds = builder.build();
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
                (metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels :
                        metrics.heightPixels) / 2 - 150);

        // A bounds update throws before the map has been laid out, so the animation is deferred to
        // the map-loaded callback.
        try {
            mMap.animateCamera(cameraUpdate);
        } catch (Exception e){
            e.printStackTrace();
            mMap.setOnMapLoadedCallback(null);
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mMap.animateCamera(cameraUpdate);
                }
            });
        }
    }

    /**
     * Removes the observer and clears the map's listeners before nulling mMap and mActivity, so
     * late callbacks return early instead of touching a destroyed map or activity.
     */
    @Override
    public void onDestroy() {

        ClientRegistry.getInstance().deleteObserver(this);
        if (mMap != null){
            mMap.clear();
            mMap.setOnCameraMoveListener(null);
            mMap.setOnCameraIdleListener(null);
            mMap = null;
        }
        mActivity = null;
        super.onDestroy();
    }

}
