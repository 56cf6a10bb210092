// Stand-in for the Google Maps Android API (play-services-maps): no android.support-based version is
// served, so this stand-in keeps the real names of the members the app calls.
package com.google.android.gms.maps.model;

/** A circle on a GoogleMap (center and radius in meters), made by GoogleMap.addCircle. */
public final class Circle {
    private final MapLayer layer;
    final LatLng center;
    final double radius;
    final int strokeColor;
    final float strokeWidth;
    final int fillColor;

    Circle(CircleOptions options, MapLayer layer) {
        if (options.center == null) {
            throw new NullPointerException("center must not be null.");
        }
        if (options.radius < 0) {
            throw new IllegalArgumentException("radius must be zero or greater");
        }
        this.layer = layer;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        layer.remove(this);
    }
}
