/*
 * Shows a list of locations as markers on an embedded map, or a no-data message when there are
 * none. onCreateView reads the list from the "list" argument, sets which view is visible, and asks
 * the child SupportMapFragment for its map. When the map is ready, onMapReady adds one titled
 * marker per location. moveCameraAsPerAllPoints then waits for the map to finish loading and fits
 * the camera around every point, with zoom capped at 14 until the camera first comes to rest.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltano.app.senior.model.Location2;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

public class LocationMapFragment extends Fragment implements OnMapReadyCallback {
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Starts as an empty list and is replaced by the "list" argument when arguments exist, so it
     * can become null if the bundle lacks that key; both the visibility check and onMapReady test
     * for null.
     */
    List<Location2> locationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_map_fragment, container, false);
        LinearLayout ll_map=view.findViewById(R.id.mapLinear);
        TextView tv_no=view.findViewById(R.id.no_data_tv_map);
        locationList = new ArrayList<>();
        // The map request starts before the argument list is read; onMapReady reads the field when
        // it runs rather than a copy taken here.
        initilizeMap();
        if (getArguments() != null) {
            locationList = (List<Location2>) getArguments().getSerializable("list");
        }

        // A null or empty list hides the map container and shows the no-data text instead;
        // otherwise the reverse.
        if(locationList!=null&&locationList.size()>0){
            ll_map.setVisibility(View.VISIBLE);
            tv_no.setVisibility(View.GONE);
        }else {
            ll_map.setVisibility(View.GONE);
            tv_no.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initilizeMap() {
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The map fragment's own view is made non-clickable, while gestures on the map itself are
        // turned on in onMapReady.
        if (mapFragment.getView() != null) mapFragment.getView().setClickable(false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        try {
            ArrayList<LatLng> LatLongList = new ArrayList<>();
            if (locationList != null && locationList.size() > 0) {
                // Walks the list from last to first: with 3 locations, markers are added for
                // indices 2, 1, then 0. Index 0 gets a green marker only when there is more than
                // one location, so a single location keeps the default color.
                for (int i = locationList.size() - 1; i >= 0; i--) {
                    Location2 loc = locationList.get(i);
                    LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());
                    LatLongList.add(point);
                    MarkerOptions markerOptions = new MarkerOptions().position(point)
                            .title(loc.getTimeInString());
                    if (locationList.size() > 1 && i == 0) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    }
                    // The map shows one info window at a time, so the window left open is the one
                    // for the last marker added, index 0.
                    mMap.addMarker(markerOptions).showInfoWindow();
                }
                // Reached only with a non-empty list, so the bounds builder later always gets at
                // least one point.
                moveCameraAsPerAllPoints(LatLongList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveCameraAsPerAllPoints(final ArrayList<LatLng> list) {
        // Clearing first drops any load callback left by an earlier call, so only the latest point
        // list is used.
        mMap.setOnMapLoadedCallback(null);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng mMarker : list) {
                    builder.include(mMarker);
                }
                // Bounds are built inside onMapLoaded because newLatLngBounds needs a map that has
                // already been laid out.
                LatLngBounds bounds = builder.build();
                int padding = 100; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                // Runs once after the bounds move settles: it lifts the zoom cap and removes
                // itself, so later camera moves are not limited.
                mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (mMap != null) {
                            mMap.resetMinMaxZoomPreference();
                            mMap.setOnCameraIdleListener(null);
                        }
                    }
                });
                // Caps zoom before the move so one point, or points close together, are not fitted
                // at extreme zoom; the cap is lifted by the idle listener above.
                mMap.setMaxZoomPreference(14);
                mMap.moveCamera(cu);
            }
        });
    }
}
