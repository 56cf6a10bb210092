package com.daltano.app.senior.fragments;

import android.os.AsyncTask;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a directions route in the background and draws it as a light blue polyline over the
 * owner's map.
 */
final class LocationHomeScreenRoute extends AsyncTask {
    final LocationHomeScreen owner;
    private List<LatLng> routePoints = null;
    private String url;

    LocationHomeScreenRoute(LocationHomeScreen locationHomeScreen, String url) {
        super();
        owner = locationHomeScreen;
        this.url = url;
    }

    protected final Object doInBackground(Object[] params) {
        return fetchRoute();
    }

    protected final void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        // routePoints is written in the background and read here on the main thread; if the owner
        // has lost its activity or is detached, nothing is drawn.
        if (this.owner.mActivity != null && this.owner.isAdded()) {
            if (!(this.routePoints == null || this.routePoints.isEmpty())) {
                this.owner.mMap.addPolyline(new PolylineOptions().addAll(this.routePoints).color(this.owner.mActivity.getResources().getColor(R.color.light_blue)).geodesic(true));
            }
            // A failed or empty fetch still moves the camera; clearing first drops any earlier
            // map-loaded callback.
            this.owner.mMap.setOnMapLoadedCallback(null);
            this.owner.mMap.setOnMapLoadedCallback(new LocationHomeScreenRouteLoaded(this));
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private String fetchRoute() {
        try {
            String response = ApiClient.fetchUrl(this.url);
            DirectionsParser directionsParser = new DirectionsParser();
            JSONObject answer = new JSONObject(response);
            this.routePoints = directionsParser.parseRoute(answer).getPoints();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }
}
