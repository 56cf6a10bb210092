package com.daltano.app.senior.fragments;

import com.google.android.gms.maps.GoogleMap;

final class LocationHomeScreenRouteLoaded implements GoogleMap.OnMapLoadedCallback {
    private LocationHomeScreenRoute routeTask;

    LocationHomeScreenRouteLoaded(LocationHomeScreenRoute routeTask) {
        this.routeTask = routeTask;
    }

    /**
     * Deferred until the map has rendered, so the camera moves over a laid-out map.
     */
    public final void onMapLoaded() {
        this.routeTask.owner.animateCameraToStart();
    }
}
