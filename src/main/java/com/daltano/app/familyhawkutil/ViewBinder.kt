/*
 * Holds Fragment view binding and map marker animation helpers. bindView builds a delegate from
 * LazyProperty, ViewLookup and FragmentViewFinder that resolves the view on first read, so the
 * property must not be read before the fragment's view exists. A missing id ends in viewNotFound.
 * The two animate functions capture the marker's current position and start time, then post an
 * animator runnable on a new Handler.
 */
package com.daltano.app.familyhawkutil

import android.os.Handler
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

open class ViewBinder(
        val viewId: Int,
        val viewIds: IntArray) {

    companion object {

        @JvmStatic
        fun <V : View> Fragment.bindView(viewId: Int): ReadOnlyProperty<Fragment, V> =
                LazyProperty(ViewLookup(FragmentViewFinder, viewId))

        @JvmStatic
        fun viewNotFound(id: Int, desc: KProperty<*>): Nothing =
                throw IllegalStateException("View ID $id for '${desc.name}' not found.")


        @JvmStatic
        fun animateMarker(marker: Marker, toPosition: LatLng, latLngInterpolator: LatLngInterpolator) {
            val target = marker.position
            // Handler() binds to the calling thread's Looper, so these functions must run on a
            // thread that has one, such as the main thread.
            val handler = Handler()
            val start = SystemClock.uptimeMillis()

            val interpolator = AccelerateDecelerateInterpolator()

            // Only the initial post happens here; the runnable receives both positions, the start
            // time and this same handler.
            handler.post(FixedDurationMarkerAnimator(start, interpolator, marker, latLngInterpolator, target, toPosition, handler))
        }

        @JvmStatic
        fun animateMarkerWithDuration(marker: Marker,
                          toPosition: LatLng,
                          latLngInterpolator: LatLngInterpolator,
                          duration:Long) {
            val target = marker.position
            val handler = Handler()
            val start = SystemClock.uptimeMillis()

            val interpolator = AccelerateDecelerateInterpolator()

            // Same as animateMarker, except the caller's duration is passed on to
            // DurationMarkerAnimator.
            handler.post(DurationMarkerAnimator(start, duration, interpolator, marker, latLngInterpolator, target, toPosition, handler))
        }
    }
}
