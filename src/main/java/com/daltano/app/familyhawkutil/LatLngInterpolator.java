/*
 * Maps a fraction to a position between two points. The nested linear version blends latitude and
 * longitude separately, so 0.5 between (0, 0) and (10, 20) gives (5, 10).
 */
package com.daltano.app.familyhawkutil;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {

    final class LinearLatLngInterpolator implements LatLngInterpolator {
        @Override
        public final LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double d = (double) fraction;
            return new LatLng((to.latitude - from.latitude) * d + from.latitude, (to.longitude - from.longitude) * d + from.longitude);
        }
    }

    LatLng interpolate(float fraction, LatLng from, LatLng to);
}
