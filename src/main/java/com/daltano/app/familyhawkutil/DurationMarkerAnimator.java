/*
 * Runnable that slides a map marker between two positions over a given duration, one frame per
 * run. Each run measures time since startTime on the SystemClock.uptimeMillis clock and shapes
 * that fraction with the Interpolator. The LatLngInterpolator then turns it into a position on the
 * marker, and the runnable reposts itself on the handler until the fraction reaches 1. startTime
 * must come from that same uptime clock.
 */
package com.daltano.app.familyhawkutil;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class DurationMarkerAnimator implements Runnable {
    private float fraction;
    private LatLng fromPosition;
    private Handler handler;
    private Interpolator interpolator;
    private float interpolatedFraction;
    private long startTime, duration;
    private Marker marker;
    private LatLng toPosition;
    private LatLngInterpolator latLngInterpolator;
    private long elapsedTime;

    DurationMarkerAnimator(long startTime, long duration, Interpolator interpolator,
                         Marker marker,
                         LatLngInterpolator latLngInterpolator,
                         LatLng fromLatLng,
                         LatLng toLatLng,
                         Handler handler) {
        this.startTime = startTime;
        this.duration = duration;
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
        // The fraction is not clamped: 1010 ms elapsed of 1000 gives 1.01 on the last frame. Float
        // division means a zero duration yields Infinity or NaN instead of throwing, and either
        // one ends the loop.
        this.fraction = ((float) this.elapsedTime) / ((float) this.duration);
        this.interpolatedFraction = this.interpolator.getInterpolation(this.fraction);
        this.marker.setPosition(this.latLngInterpolator.interpolate(this.interpolatedFraction, this.fromPosition, this.toPosition));
        if (this.fraction < 1.0f) {
            // A 16 ms delay gives roughly 60 frames per second. The runnable stops reposting
            // itself after the first frame at or past the end.
            this.handler.postDelayed(this, 16);
        }
    }
}
