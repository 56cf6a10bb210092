package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.daltano.app.familyhawkutil.DirectionsResponse;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plans a round trip for the business dashboard: a start (this device's last fix, or a point
 * picked on the map) and stops picked on the map. "Plan route" asks the directions service for the
 * best order of the stops (waypoints=optimize:true), then lists the stops in that order and draws
 * the route with its total distance and driving time. Tapping a stop removes it.
 */
public class RoutePlanningFrag extends CustomFragment implements OnMapReadyCallback {

    static final int REQUEST_START = 701;
    static final int REQUEST_STOP = 702;

    AppCompatActivity mActivity;
    View returnView;
    GoogleMap mMap;
    TextView tv_start, tv_distance, tv_time;
    ListView lv_stops;
    ArrayAdapter<String> stopAdapter;
    LocationLog start;
    final ArrayList<LocationLog> stops = new ArrayList<>();
    final List<String> stopNames = new ArrayList<>();
    DirectionsResponse plannedRoute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.route_planning_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            tv_start = returnView.findViewById(R.id.tv_start);
            tv_distance = returnView.findViewById(R.id.tv_distance);
            tv_time = returnView.findViewById(R.id.tv_time);
            lv_stops = returnView.findViewById(R.id.lv_stops);
            stopAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, stopNames);
            lv_stops.setAdapter(stopAdapter);
            lv_stops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    stops.remove(position);
                    routeChanged();
                }
            });
            tv_start.setOnClickListener(this);
            returnView.findViewById(R.id.btn_add_stop).setOnClickListener(this);
            returnView.findViewById(R.id.btn_plan_route).setOnClickListener(this);
            if (LocationTracker2.lastLog != null) {
                start = new LocationLog();
                start.setLatitude(LocationTracker2.lastLog.getLatitude());
                start.setLongitude(LocationTracker2.lastLog.getLongitude());
                start.setStopName(getString(R.string.your_location));
            }
            routeChanged();
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
        return returnView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        drawRoute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start) {
            pickLocation(start, REQUEST_START);
        } else if (v.getId() == R.id.btn_add_stop) {
            pickLocation(stops.isEmpty() ? start : stops.get(stops.size() - 1), REQUEST_STOP);
        } else if (v.getId() == R.id.btn_plan_route) {
            planRoute();
        }
    }

    private void pickLocation(LocationLog near, int requestCode) {
        Intent intent = new Intent(mActivity, LocationChooseMapsActivity.class);
        if (near != null) {
            intent.putExtra("latitude", near.getLatitude());
            intent.putExtra("longitude", near.getLongitude());
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_START && requestCode != REQUEST_STOP)) {
            return;
        }
        Address address = data.getParcelableExtra(LocationChooseMapsActivity.EXTRA_RESULT);
        if (address == null) {
            return;
        }
        LocationLog point = new LocationLog();
        point.setLatitude(address.getLatitude());
        point.setLongitude(address.getLongitude());
        point.setStopName(address.getAddressLine(0));
        point.setAddress(address.getAddressLine(0));
        if (requestCode == REQUEST_START) {
            start = point;
        } else {
            stops.add(point);
        }
        routeChanged();
    }

    /** The stops or the start changed: the old plan no longer holds. */
    private void routeChanged() {
        plannedRoute = null;
        tv_start.setText(start == null ? getString(R.string.choose_starting_point) : start.getStopName());
        stopNames.clear();
        for (int i = 0; i < stops.size(); i++) {
            stopNames.add((i + 1) + ". " + stops.get(i).getStopName());
        }
        stopAdapter.notifyDataSetChanged();
        tv_distance.setText("");
        tv_time.setText("");
        drawRoute();
    }

    /** The round trip from the start through every stop, the stops in the order the server finds best. */
    String buildUrl() {
        String origin = AppUtils.formatLatLng(start.getLatitude(), start.getLongitude());
        StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/directions/json?origin=")
                .append(origin).append("&destination=").append(origin)
                .append("&waypoints=optimize:true");
        for (LocationLog stop : stops) {
            url.append("%7C").append(AppUtils.formatLatLng(stop.getLatitude(), stop.getLongitude()));
        }
        url.append("&mode=driving&key=").append(getString(R.string.google_api_key));
        return url.toString();
    }

    void planRoute() {
        if (start == null) {
            Toast.makeText(mActivity, R.string.choose_starting_point, Toast.LENGTH_SHORT).show();
            return;
        }
        if (stops.isEmpty()) {
            Toast.makeText(mActivity, R.string.add_one_stop, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }
        final String url = buildUrl();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return new JSONObject(ApiClient.fetchUrl(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                if (mActivity == null) {
                    return;
                }
                if (json == null || !"OK".equals(json.optString("status"))) {
                    Toast.makeText(mActivity, R.string.no_route_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                showPlan(json);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showPlan(JSONObject json) {
        JSONArray routes = json.optJSONArray("routes");
        JSONArray order = routes != null && routes.length() > 0 ? routes.optJSONObject(0).optJSONArray("waypoint_order") : null;
        if (order != null && order.length() == stops.size()) {
            ArrayList<LocationLog> ordered = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                ordered.add(stops.get(order.optInt(i)));
            }
            stops.clear();
            stops.addAll(ordered);
        }
        routeChanged();
        plannedRoute = new DirectionsParser().parseRoute(json);
        tv_distance.setText(plannedRoute.getDistance());
        tv_time.setText(plannedRoute.getDuration());
        drawRoute();
    }

    private void drawRoute() {
        if (mMap == null) {
            return;
        }
        mMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int points = 0;
        if (start != null) {
            LatLng latLng = new LatLng(start.getLatitude(), start.getLongitude());
            mMap.addMarker(new MarkerOptions().position(latLng).title(start.getStopName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            bounds.include(latLng);
            points++;
        }
        for (int i = 0; i < stops.size(); i++) {
            LatLng latLng = new LatLng(stops.get(i).getLatitude(), stops.get(i).getLongitude());
            mMap.addMarker(new MarkerOptions().position(latLng).title(stopNames.get(i)));
            bounds.include(latLng);
            points++;
        }
        if (plannedRoute != null && plannedRoute.getPoints() != null && !plannedRoute.getPoints().isEmpty()) {
            mMap.addPolyline(new PolylineOptions().addAll(plannedRoute.getPoints()).color(Color.BLUE).width(8));
        }
        if (points == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(start != null ? start.getLatitude() : stops.get(0).getLatitude(),
                    start != null ? start.getLongitude() : stops.get(0).getLongitude()), 14));
        } else if (points > 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap = null;
        mActivity = null;
    }
}
