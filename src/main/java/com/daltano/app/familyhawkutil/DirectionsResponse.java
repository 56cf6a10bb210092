package com.daltano.app.familyhawkutil;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One route (or one step of it) read from a Directions API answer by DirectionsParser. Fields
 * the parser did not reach stay null or 0.
 */
public final class DirectionsResponse {
    public int distanceMeters;
    /** For example "1.5 km". */
    public String distanceText;
    /** For example "1 hour 2 minutes". */
    public String durationText;
    /** The decoded polyline. */
    public List<LatLng> points;
    /** The answer's status, such as "OK" or "ZERO_RESULTS". */
    public String status;

    public String getDistance() {
        return distanceText;
    }

    public String getDuration() {
        return durationText;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public String getStatus() {
        return status;
    }

    /** Distance and duration for logs, e.g. "1.5 km, 4 minutes (12 points)". */
    public String getSummary() {
        return distanceText + ", " + durationText + " (" + (points == null ? 0 : points.size()) + " points)";
    }
}
