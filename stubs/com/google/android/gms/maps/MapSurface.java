// Stand-in plumbing for Google Maps Android API (play-services-maps): not a class of the real
// library. The view of the stand-in SupportMapFragment: it draws the GoogleMap's shapes over a
// plain background and turns taps, drags and pinches into the map's clicks and camera moves.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

final class MapSurface extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final float density;

    MapSurface(Context context, GoogleMap googleMap) {
        super(context);
        this.map = googleMap;
        this.density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.getUiSettings().scrollGesturesEnabled) {
                    return false;
                }
                Point center = new Point(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy));
                map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(center)));
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!map.getUiSettings().zoomGesturesEnabled) {
                    return false;
                }
                float zoom = map.getCameraPosition().zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                return true;
            }
        });
    }

    private float buttonSize() {
        return 40 * density;
    }

    private void tap(float x, float y) {
        float margin = 12 * density;
        if (map.myLocationEnabled && x >= getWidth() - margin - buttonSize() && x <= getWidth() - margin
                && y >= margin && y <= margin + buttonSize()) {
            if (map.myLocationButtonClickListener != null) {
                map.myLocationButtonClickListener.onMyLocationButtonClick();
            }
            return;
        }
        Marker marker = map.layer.markerAt(x, y, map.getProjection(), getContext());
        if (marker != null) {
            // open its info window and centre on it
            marker.showInfoWindow();
            map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            return;
        }
        map.layer.hideInfoWindows();
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            handled |= gestures.onTouchEvent(event);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = map.getMapType();
        canvas.drawColor(type == GoogleMap.MAP_TYPE_HYBRID ? 0xff4a5d45 : 0xffebe7df);
        drawGrid(canvas);
        map.layer.draw(canvas, map.getProjection(), getContext());
        if (map.myLocationEnabled) {
            float margin = 12 * density;
            float cx = getWidth() - margin - buttonSize() / 2f;
            float cy = margin + buttonSize() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xeeffffff);
            canvas.drawCircle(cx, cy, buttonSize() / 2f, paint);
            paint.setColor(0xff4285f4);
            canvas.drawCircle(cx, cy, buttonSize() / 6f, paint);
        }
    }

    /** Lines of latitude and longitude, spaced to suit the zoom. */
    private void drawGrid(Canvas canvas) {
        CameraPosition camera = map.getCameraPosition();
        double step = 360.0 / Math.pow(2, Math.floor(camera.zoom) + 1);
        Projection projection = map.getProjection();
        com.google.android.gms.maps.model.LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        com.google.android.gms.maps.model.LatLng bottomRight = projection.fromScreenLocation(new Point(getWidth(), getHeight()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0x22000000);
        double west = Math.floor(topLeft.longitude / step) * step;
        for (int i = 0; i < 64; i++) {
            int x = projection.toScreenLocation(new com.google.android.gms.maps.model.LatLng(0, west + i * step)).x;
            if (x >= 0 && x <= getWidth()) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
        }
        double south = Math.floor(bottomRight.latitude / step) * step;
        for (int i = 0; i < 64 && south + i * step <= topLeft.latitude; i++) {
            int y = projection.toScreenLocation(new com.google.android.gms.maps.model.LatLng(south + i * step, camera.target.longitude)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
