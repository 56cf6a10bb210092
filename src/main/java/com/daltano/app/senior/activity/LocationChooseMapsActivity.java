package com.daltano.app.senior.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.senior.client.LocationTracker2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.vehicle.app.vd.R;

import java.util.List;
import java.util.Locale;

/**
 * Picks a location on a map: the point under the pin in the map's middle (drag the map, or tap a
 * point to move there). It opens at the extras "latitude"/"longitude" (or this device's last fix
 * when they are absent or 0,0). "Select" returns the point as an android.location.Address under
 * the extra "Message" with RESULT_OK: the geocoder's address for it when there is one, else an
 * address whose first line is the coordinates. Back cancels.
 */
public class LocationChooseMapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String EXTRA_RESULT = "Message";

    GoogleMap mMap;
    LatLng chosen;
    Address chosenAddress;
    TextView tv_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_choose_maps);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.choose_location);
        }
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        if (latitude == 0 && longitude == 0 && LocationTracker2.lastLog != null) {
            latitude = LocationTracker2.lastLog.getLatitude();
            longitude = LocationTracker2.lastLog.getLongitude();
        }
        chosen = new LatLng(latitude, longitude);
        tv_address = findViewById(R.id.tv_address);
        findViewById(R.id.btn_select_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });
        showChosen();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(chosen, 16));
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mMap != null && !mMap.getCameraPosition().target.equals(chosen)) {
                    chosen = mMap.getCameraPosition().target;
                    showChosen();
                }
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
            }
        });
    }

    /** Shows the coordinates at once, and the geocoder's address when it answers. */
    private void showChosen() {
        final LatLng point = chosen;
        chosenAddress = null;
        tv_address.setText(coordinates(point));
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                try {
                    List<Address> addresses = new Geocoder(LocationChooseMapsActivity.this, Locale.getDefault())
                            .getFromLocation(point.latitude, point.longitude, 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                        return addresses.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address address) {
                if (address != null && point.equals(chosen) && !isFinishing()) {
                    chosenAddress = address;
                    tv_address.setText(address.getAddressLine(0));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static String coordinates(LatLng point) {
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }

    void selectLocation() {
        Address address = new Address(Locale.getDefault());
        if (chosenAddress != null) {
            address = chosenAddress;
        } else {
            address.setAddressLine(0, coordinates(chosen));
        }
        // the point under the pin, also when the geocoder placed its address elsewhere
        address.setLatitude(chosen.latitude);
        address.setLongitude(chosen.longitude);
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT, address);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mMap != null) {
            mMap.setOnCameraIdleListener(null);
            mMap = null;
        }
        super.onDestroy();
    }
}
