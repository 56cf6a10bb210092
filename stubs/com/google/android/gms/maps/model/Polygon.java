// Stand-in for the Google Maps Android API (play-services-maps): no android.support-based version is
// served, so this stand-in keeps the real names of the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A closed, filled shape on a GoogleMap, made by GoogleMap.addPolygon. */
public final class Polygon {
    final List<LatLng> points;
    final int strokeColor;
    final float strokeWidth;
    final int fillColor;

    Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
    }
}
