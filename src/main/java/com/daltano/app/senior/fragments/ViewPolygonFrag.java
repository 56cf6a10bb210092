package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the points of "mList" (LocationLog) on a map, one marker per point, joined into a
 * polygon (a line while there are fewer than three). With "isSaveEnabled" (the default, as the
 * location-log screen opens it) a name field and a save button store the points on the server as
 * a new geofence polygon of the logged-in parent; the host then closes with RESULT_OK.
 */
public class ViewPolygonFrag extends CustomFragment implements OnMapReadyCallback {

    AppCompatActivity mActivity;
    View returnView;
    GoogleMap mMap;
    ArrayList<LocationLog> mList = new ArrayList<>();
    boolean isSaveEnabled = true;
    EditText et_polygon_name;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_polygon_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                List<LocationLog> list = (List<LocationLog>) getArguments().getSerializable("mList");
                if (list != null) {
                    mList.addAll(list);
                }
                isSaveEnabled = getArguments().getBoolean("isSaveEnabled", true);
            }
            et_polygon_name = returnView.findViewById(R.id.et_polygon_name);
            View saveLayout = returnView.findViewById(R.id.ll_save_polygon);
            saveLayout.setVisibility(isSaveEnabled ? View.VISIBLE : View.GONE);
            returnView.findViewById(R.id.btn_save_polygon).setOnClickListener(this);
            returnView.findViewById(R.id.layout_no_record_found).setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);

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
        if (mList.isEmpty()) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mList.size(); i++) {
            LocationLog log = mList.get(i);
            LatLng point = new LatLng(log.getLatitude(), log.getLongitude());
            points.add(point);
            builder.include(point);
            String title = TextUtils.isEmpty(log.getStopName()) ? String.valueOf(i + 1) : log.getStopName();
            mMap.addMarker(new MarkerOptions().position(point).title(title));
        }
        if (points.size() >= 3) {
            mMap.addPolygon(new PolygonOptions().addAll(points).strokeColor(Color.BLUE).strokeWidth(4)
                    .fillColor(getResources().getColor(R.color.circleFillcolor)));
        } else {
            mMap.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(6));
        }
        if (points.size() == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 15));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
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
            Toast.makeText(mActivity, R.string.enter_polygon_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mList.size() < 3) {
            Toast.makeText(mActivity, R.string.polygon_needs_three_points, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            json.put("name", name);
            JSONArray points = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                LocationLog log = mList.get(i);
                JSONObject point = new JSONObject();
                point.put("latitude", log.getLatitude());
                point.put("longitude", log.getLongitude());
                point.put("wayPointId", i + 1);
                point.put("name", log.getStopName());
                point.put("address", log.getAddress());
                points.put(point);
            }
            json.put("points", points);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveAndClose(this, "https://api.example/create-polygon", json);
    }

    /**
     * Posts json to url behind a progress dialog; a SUCCESS answer closes the host with RESULT_OK,
     * otherwise the server's message shows.
     */
    static void saveAndClose(final CustomFragment screen, String url, JSONObject json) {
        final Activity activity = screen.getActivity();
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(activity.getString(R.string.loading_message));
        pd.show();
        ApiClient.getInstance(activity).post(url, json, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (screen.getActivity() == null) {
                    return;
                }
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS && response.body != null) {
                    try {
                        JSONObject respJson = new JSONObject(response.body);
                        if ("SUCCESS".equalsIgnoreCase(respJson.optString("status"))) {
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        } else if (respJson.has("err")) {
                            Toast.makeText(activity, respJson.getJSONObject("err").optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap = null;
        mActivity = null;
    }
}
