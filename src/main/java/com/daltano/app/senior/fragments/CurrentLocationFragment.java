package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vehicle.app.vd.R;

import java.util.Locale;

/**
 * HomeActivity's home for a user who is in no group yet (also hosted by CommonActivity): the user's
 * own position on a map with its address or coordinates, and a hint to create or join a group from
 * the menu. The position is LocationTracker2's last fix, else the platform's last known one. With
 * GPS off it asks for the location settings once (request 905, which HomeActivity hands back here)
 * and shows the position again when they are granted.
 */
public class CurrentLocationFragment extends CustomFragment implements OnMapReadyCallback {

    public static final int REQUEST_LOCATION_SETTINGS = 905;
    private static final float ZOOM = 15f;

    AppCompatActivity mActivity;
    private TextView locationText;
    private GoogleMap map;
    private boolean settingsRequested;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_location, container, false);
        locationText = view.findViewById(R.id.tv_current_location);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.fl_current_location_map);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_current_location_map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        showLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLocation();
        if (!settingsRequested && !AppUtils.isGpsEnabled(mActivity)) {
            settingsRequested = true;
            AppUtils.requestLocationSettings(mActivity, REQUEST_LOCATION_SETTINGS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS && resultCode == Activity.RESULT_OK) {
            showLocation();
        }
    }

    /** Puts the last position on the map and in the text, or says that none is known yet. */
    void showLocation() {
        if (locationText == null) {
            return;
        }
        LatLng position = null;
        String address = null;
        LocationLogParent log = LocationTracker2.lastLog;
        Location location = LocationTracker2.currentLocation;
        if (location == null) {
            location = lastKnownLocation();
        }
        if (location != null) {
            position = new LatLng(location.getLatitude(), location.getLongitude());
        } else if (log != null && log.hasLocation()) {
            position = new LatLng(log.getLatitude(), log.getLongitude());
        }
        if (log != null && position != null && log.getLatitude() == position.latitude
                && log.getLongitude() == position.longitude) {
            address = log.getAddressString();
        }

        if (position == null) {
            locationText.setText(R.string.current_location_waiting);
            return;
        }
        locationText.setText(!TextUtils.isEmpty(address) ? address
                : String.format(Locale.US, "%.5f, %.5f", position.latitude, position.longitude));
        if (map != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(position)
                    .title(getString(R.string.current_location_marker)));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
        }
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        if (mActivity == null
                || (!AppUtils3.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, mActivity)
                && !AppUtils3.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, mActivity))) {
            return null;
        }
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location candidate = manager.getLastKnownLocation(provider);
            if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                best = candidate;
            }
        }
        return best;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
