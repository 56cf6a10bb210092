/*
 * Shows a map with a green origin marker and a red vehicle marker joined by a red geodesic line.
 * onCreateView builds the view once, copies the four coordinates from the fragment arguments into
 * fields and asks the embedded map fragment for its map. onMapReady later reads those fields to
 * draw both markers and the line. Without arguments all four coordinates stay 0.0, so both markers
 * sit at latitude 0, longitude 0.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

public class GoogleMapFrag extends CustomFragment implements OnMapReadyCallback {

    View returnView;
    AppCompatActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept in a field and returned on later calls, so arguments, map lookup and
        // listeners are set up only the first time.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.google_map_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();

            if (getArguments() != null) {
                oriLat = getArguments().getDouble("oriLat");
                oriLong = getArguments().getDouble("oriLong");
                destLat = getArguments().getDouble("destLat");
                destLong = getArguments().getDouble("destLong");
            }



            // The map fragment lives inside google_map_frag, so it is found through the child
            // fragment manager; getMapAsync later calls onMapReady on this fragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            mapFragment.getMapAsync(this);


            if (mapFragment.getView() != null) {

                mapFragment.getView().setClickable(false);


                mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Passing false lets the map's grandparent keep intercepting touches, and
                        // returning false leaves the event to the map.
                        mapFragment.getView().getParent().getParent().requestDisallowInterceptTouchEvent(false);

                        return false;
                    }
                });

            }

        }

        return returnView;
    }




    GoogleMap mMap;

    /**
     * Filled from the arguments in onCreateView; they stay 0.0 when no arguments are given.
     */
    double oriLat, oriLong, destLat, destLong;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.setTrafficEnabled(true);

        // The layer is left out only when both fine and coarse location are denied, so either one
        // is enough. If mActivity is null the check is skipped and the layer is enabled.
        if (mActivity != null &&
                (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)) {
            // without a location permission only the own-location layer is left out
        } else {
            mMap.setMyLocationEnabled(true);
        }


        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true consumes the click, so the camera does not jump to the device
                // location.
                return true;
            }
        });

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        // One options object serves both markers: the green origin marker is added first, then
        // position, icon and title are overwritten for the red vehicle marker.
        MarkerOptions pOI = new MarkerOptions();
        mMap.addMarker(pOI.position(new LatLng(oriLat,
                oriLong)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                .title("POI Location"));

        mMap.addMarker(pOI.position(new LatLng(destLat,
                destLong)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                .title("Vehicle Location"));


        mMap.addPolyline(new PolylineOptions().
                add(new LatLng(oriLat, oriLong),new LatLng(destLat,
                        destLong))
                .width(5)
                .color(Color.RED)
                .geodesic(true));

        // Centers on the origin at zoom level 5.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(oriLat, oriLong), 5));

    }


}
