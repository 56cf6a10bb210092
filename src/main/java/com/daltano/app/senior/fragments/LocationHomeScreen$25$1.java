package com.daltano.app.senior.fragments;

import com.google.android.gms.maps.GoogleMap;

final class LocationHomeScreen$25$1 implements GoogleMap.OnMapLoadedCallback {
    private LocationHomeScreen$25 routeTask;

    LocationHomeScreen$25$1(LocationHomeScreen$25 routeTask) {
        this.routeTask = routeTask;
    }

    /**
     * Deferred until the map has rendered, so the camera moves over a laid-out map.
     */
    public final void onMapLoaded() {
        this.routeTask.owner.animateCameraToStart();
    }
}
