package com.daltano.app.senior.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.PolygonModel;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.ramotion.fluidslider.FluidSlider;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular geofence: the centre is the point under the map's middle (drag the map, or tap a
 * point), the radius comes from the slider (seekBarMin to seekBarMin + 19800 m). Started with
 * "memberInfo" (and "adminId") it creates a geofence assigned to that member; started with a
 * circular "polygonModel" it shows that geofence and saves its changes under the same id. A save
 * closes the host with RESULT_OK.
 */
public class RadiusPolygonFrag extends CustomFragment implements OnMapReadyCallback {

    static final long DEFAULT_RADIUS = 500L;

    AppCompatActivity mActivity;
    View returnView;
    GoogleMap mMap;
    FluidSlider slider;
    EditText et_polygon_name;
    TextView tv_address;

    /** Smallest radius in metres; the slider adds up to 19800 m to it. */
    float seekBarMin = 200.0F;
    Long radius = DEFAULT_RADIUS;
    LatLng mCenterLatLong;
    int zoomLevel = 14;
    String address;

    GroupMember memberInfo;
    PolygonModel polygonModel;
    long adminId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.radius_polygon_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                memberInfo = (GroupMember) getArguments().get("memberInfo");
                polygonModel = (PolygonModel) getArguments().get("polygonModel");
                adminId = getArguments().getLong("adminId");
            }
            if (adminId == 0) {
                adminId = ChildPreferences.getInstance(mActivity).getParentId();
            }
            slider = returnView.findViewById(R.id.slider);
            et_polygon_name = returnView.findViewById(R.id.et_polygon_name);
            tv_address = returnView.findViewById(R.id.tv_address);
            returnView.findViewById(R.id.btn_save_polygon).setOnClickListener(this);

            if (polygonModel != null) {
                et_polygon_name.setText(polygonModel.getName());
                if (polygonModel.getAlertDistance() > 0) {
                    radius = (long) polygonModel.getAlertDistance();
                }
                mCenterLatLong = new LatLng(polygonModel.getLatitude(), polygonModel.getLongitude());
                address = polygonModel.getAddress();
            } else {
                LocationLogParent log = memberInfo != null && memberInfo.hasLocation() ? memberInfo.getLocationLog() : LocationTracker2.lastLog;
                if (log != null) {
                    mCenterLatLong = new LatLng(log.getLatitude(), log.getLongitude());
                }
            }
            slider.setStartText(String.valueOf((int) seekBarMin));
            slider.setEndText(String.valueOf((int) (seekBarMin + 19800.0F)));
            slider.setBubbleText(String.valueOf(radius));
            tv_address.setText(address);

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
        if (mCenterLatLong == null) {
            mCenterLatLong = mMap.getCameraPosition().target;
        }
        Circle circle = mMap.addCircle(new CircleOptions().center(mCenterLatLong).radius(radius)
                .strokeColor(0xFF000000).fillColor(getResources().getColor(R.color.circleFillcolor)).strokeWidth(2.0F));
        zoomLevel = AppUtils.getZoomLevel(circle);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCenterLatLong, zoomLevel));
        slider.setPositionListener(new RadiusSliderListener(this, circle));
        // half a metre over, so that the listener's truncation gives the radius back
        slider.setPosition((radius - seekBarMin + 0.5F) / 19800.0F);
        // A drag of the map moves the centre; the slider's listener draws the circle there.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mMap == null) {
                    return;
                }
                LatLng target = mMap.getCameraPosition().target;
                if (Math.abs(target.latitude - mCenterLatLong.latitude) > 1e-6
                        || Math.abs(target.longitude - mCenterLatLong.longitude) > 1e-6) {
                    mCenterLatLong = target;
                    address = null;
                    slider.setPosition(slider.getPosition());
                    lookUpAddress();
                }
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
            }
        });
        if (TextUtils.isEmpty(address)) {
            lookUpAddress();
        }
    }

    /** The centre's address from the geocoder, or its coordinates when the geocoder has none. */
    private void lookUpAddress() {
        final LatLng point = mCenterLatLong;
        tv_address.setText(AppUtils.formatLatLng(point.latitude, point.longitude));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mActivity == null ? null : AppUtils.getAddress(mActivity, point.latitude, point.longitude);
            }

            @Override
            protected void onPostExecute(String result) {
                if (mActivity != null && point.equals(mCenterLatLong) && !TextUtils.isEmpty(result)) {
                    address = result;
                    tv_address.setText(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_polygon) {
            savePolygon();
        }
    }

    void savePolygon() {
        String name = et_polygon_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mActivity, R.string.enter_geofence_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCenterLatLong == null) {
            Toast.makeText(mActivity, R.string.choose_geofence_centre, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("adminId", adminId);
            if (polygonModel != null) {
                json.put("polygonId", polygonModel.getDbId());
            } else if (memberInfo != null) {
                json.put("parentId", memberInfo.getParentId());
            }
            json.put("name", name);
            json.put("polygonType", "CIRCULAR");
            json.put("latitude", mCenterLatLong.latitude);
            json.put("longitude", mCenterLatLong.longitude);
            json.put("address", TextUtils.isEmpty(address) ? AppUtils.formatLatLng(mCenterLatLong.latitude, mCenterLatLong.longitude) : address);
            json.put("alertDistance", radius);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ViewPolygonFrag.saveAndClose(this, "https://api.tracker.example/polygon/circular/save", json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            mMap.setOnCameraIdleListener(null);
            mMap = null;
        }
        mActivity = null;
    }
}
