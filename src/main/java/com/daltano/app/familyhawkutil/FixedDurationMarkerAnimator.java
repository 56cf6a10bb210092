/*
 * Runnable that slides a map marker between two positions over a fixed three seconds, one frame
 * per run. Each run measures time since startTime on the SystemClock.uptimeMillis clock and shapes
 * that fraction with the Interpolator. The LatLngInterpolator then turns it into a position on the
 * marker. The runnable reposts itself on the handler every 16 ms until the fraction reaches 1.
 */
package com.daltano.app.familyhawkutil;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class FixedDurationMarkerAnimator implements Runnable {
    private LatLng fromPosition;
    private Handler handler;
    private Interpolator interpolator;
    private float interpolatedFraction;
    private long startTime;
    private Marker marker;
    private LatLng toPosition;
    private LatLngInterpolator latLngInterpolator;
    private long elapsedTime;
    private float fraction;

    FixedDurationMarkerAnimator(long startTime,
                                Interpolator interpolator,
                                Marker marker,
                                LatLngInterpolator latLngInterpolator,
                                LatLng fromLatLng,
                                LatLng toLatLng,
                                Handler handler) {
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.marker = marker;
        this.latLngInterpolator = latLngInterpolator;
        this.fromPosition = fromLatLng;
        this.toPosition = toLatLng;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.elapsedTime = SystemClock.uptimeMillis() - this.startTime;
        // Fixed 3000 ms span: 1500 ms elapsed gives 0.5. Values past 1 are not clamped, so the
        // last frame may exceed 1.
        this.fraction = ((float) this.elapsedTime) / 3000.0f;
        this.interpolatedFraction = this.interpolator.getInterpolation(this.fraction);
        this.marker.setPosition(this.latLngInterpolator.interpolate(this.interpolatedFraction, this.fromPosition, this.toPosition));
        // Once a frame lands at or after the three seconds, nothing is posted and the animation
        // ends.
        if (this.fraction < 1.0f) {
            this.handler.postDelayed(this, 16);
        }
    }
}
