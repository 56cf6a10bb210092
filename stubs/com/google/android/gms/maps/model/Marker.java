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
    final float zIndex;
    boolean visible = true;
    boolean infoWindowShown;
    private Object tag;

    Marker(String id, MarkerOptions options, MapLayer layer) {
        this.id = id;
        this.layer = layer;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker();
        this.zIndex = options.zIndex;
    }

    public String getId() {
        return id;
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

    public void setTitle(String title) {
        this.title = title;
        layer.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
        layer.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        layer.changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Shows the title above the marker (only one info window is open at a time). */
    public void showInfoWindow() {
        layer.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        layer.changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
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
