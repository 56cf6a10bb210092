// Stand-in for the Google Maps Android API (play-services-maps): no android.support-based version is
// served, so this stand-in keeps the real names of the members the app calls.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap, made by GoogleMap.addMarker. */
public final class Marker {
    private final String id;
    private final MapLayer layer;
    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean infoWindowShown;

    Marker(String id, MarkerOptions options, MapLayer layer) {
        this.id = id;
        this.layer = layer;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latlng;
        layer.changed();
    }

    public String getTitle() {
        return title;
    }

    /** Always true: the stand-in's markers cannot be hidden. */
    public boolean isVisible() {
        return true;
    }

    /** Shows the title above the marker (only one info window is open at a time). */
    public void showInfoWindow() {
        layer.showInfoWindow(this);
    }

    public void remove() {
        layer.remove(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
