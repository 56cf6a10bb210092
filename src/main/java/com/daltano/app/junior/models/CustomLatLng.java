package com.daltano.app.junior.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A coordinate used as the key of address caches: toString() gives latitude and longitude rounded
 * to four decimals (about 11 m), so nearby fixes of the same place share one cached address. For
 * example 12.971598, 77.594562 gives "12.9716,77.5946".
 */
public class CustomLatLng {

    private double latitude;
    private double longitude;

    public CustomLatLng() {
    }

    public CustomLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setLatLng(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomLatLng && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
    }
}
