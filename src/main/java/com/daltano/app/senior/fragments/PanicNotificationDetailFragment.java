/*
 * Specializes the location map detail screen for a panic alert by placing a single lettered marker
 * at the logged location, filling in the start labels and centering the camera once the map has
 * loaded. It relies on mMap, locationLogParent, name, returnView, fab_directions and mActivity,
 * which are inherited from LocationMapDetailFragment.
 */
package com.daltano.app.senior.fragments;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PanicNotificationDetailFragment extends LocationMapDetailFragment {



    @Override
    protected void markLocations() {
        // Does nothing while mMap is null. Any exception is caught and printed, so a failure
        // partway leaves the earlier steps applied.
        try {


            if (mMap != null) {
                final LatLng latLng = new LatLng(locationLogParent.getLatitude(), locationLogParent.getLongitude());
                TextView tvStartAddress = returnView.findViewById(R.id.tv_start);
                getAddressFromLocation(latLng, tvStartAddress);// get address from lat, long

                // The marker letter is "V" when name is empty; otherwise it is the first character
                // of name.
                if (TextUtils.isEmpty(name)) {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(locationLogParent.getLatitude(), locationLogParent.getLongitude()));
                    String markerText = "V";
                    options.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerBitmap(markerText, mActivity, Color.WHITE)));
                    mMap.addMarker(options);
                } else {
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(locationLogParent.getLatitude(), locationLogParent.getLongitude()));
                    String markerText = name.substring(0, 1);
                    options.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerBitmap(markerText, mActivity, Color.WHITE)));
                    mMap.addMarker(options);
                }

                // Only one point is shown, so the destination row is hidden and the directions
                // button is shown.
                returnView.findViewById(R.id.ll_destination).setVisibility(View.GONE);
                fab_directions.setVisibility(View.VISIBLE);
                ((TextView) returnView.findViewById(R.id.tv_start_label)).setText("Panic Location of " + name + ":");
                ((TextView) returnView.findViewById(R.id.tv_time)).setText(locationLogParent.getDisplayData());

                // Clearing and then setting replaces any earlier load callback. The camera moves
                // to zoom 14 on the location only after the map reports that it has finished
                // loading.
                mMap.setOnMapLoadedCallback(null);
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        try {
                            // For zooming automatically to the location of the marker
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(14f).build();
                            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
