/*
 * Redraws the radius circle on the fragment's map each time the slider moves, then zooms the
 * camera to fit it. invoke turns the position into a whole-number radius, writes it to the
 * fragment, swaps the previous circle for a new one, and sets the fragment's zoom level from that
 * circle before moving the camera.
 */
package com.daltano.app.senior.fragments;

import android.graphics.Color;

import com.daltano.app.familyhawkutil.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.vehicle.app.vd.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class RadiusSliderListener implements Function1 {

    @Override
    public final Object invoke(Object position) {
        // maps the slider position onto the radius range starting at seekBarMin
        String seekBarValue = String.valueOf((int)(this.polygonFrag.seekBarMin + 19800.0F * ((Float) position).floatValue()));
        // The old circle is removed first so that each move leaves exactly one circle on the map.
        this.circle.remove();
        this.polygonFrag.slider.setBubbleText(seekBarValue);
        this.polygonFrag.radius=Long.valueOf(seekBarValue);
        circle=this.polygonFrag.mMap.addCircle((new CircleOptions()).center(new LatLng(this.polygonFrag.mCenterLatLong.latitude, this.polygonFrag.mCenterLatLong.longitude)).radius(this.polygonFrag.radius).strokeColor(Color.BLACK).fillColor(this.polygonFrag.getResources().getColor(R.color.circleFillcolor)).strokeWidth(2.0F));
        this.polygonFrag.zoomLevel= AppUtils.getZoomLevel(circle);
        this.polygonFrag.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.polygonFrag.mCenterLatLong.latitude, this.polygonFrag.mCenterLatLong.longitude),this.polygonFrag.zoomLevel));
        return Unit.INSTANCE;
    }

     RadiusSliderListener(RadiusPolygonFrag polygonFrag, Circle circle) {
        this.polygonFrag = polygonFrag;
        this.circle=circle;
    }
    // the circle on the map now: each move removes it and keeps the one drawn in its place
    private Circle circle;
    private final RadiusPolygonFrag polygonFrag;
}
