// Stand-in plumbing for Google Maps Android API (play-services-maps): not a class of the real
// library. No android.support-based play-services-maps is served; the stand-in GoogleMap keeps
// its markers, circles, polylines and polygons here, and the map view draws them from here.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class MapLayer {
    private final List<Object> shapes = new ArrayList<>();
    private final Runnable onChange;
    private int nextId;

    public MapLayer(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        return add(new Marker("m" + nextId++, options, this));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, this));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options));
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        changed();
        return shape;
    }

    public void clear() {
        shapes.clear();
        changed();
    }

    void remove(Object shape) {
        shapes.remove(shape);
        changed();
    }

    void changed() {
        onChange.run();
    }

    void showInfoWindow(Marker marker) {
        for (Object shape : shapes) {
            if (shape instanceof Marker) {
                ((Marker) shape).infoWindowShown = false;
            }
        }
        marker.infoWindowShown = shapes.contains(marker);
        changed();
    }

    /** Closes the open info window, as a tap on the map does. */
    public void hideInfoWindows() {
        for (Object shape : shapes) {
            if (shape instanceof Marker) {
                ((Marker) shape).infoWindowShown = false;
            }
        }
        changed();
    }

    /** The marker whose icon covers (x, y), the topmost one first; null if none. */
    public Marker markerAt(float x, float y, Projection projection, Context context) {
        List<Marker> markers = markersInDrawOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = marker.icon.resolve(context);
            Point p = projection.toScreenLocation(marker.position);
            if (x >= p.x - icon.getWidth() / 2f && x <= p.x + icon.getWidth() / 2f
                    && y >= p.y - icon.getHeight() && y <= p.y) {
                return marker;
            }
        }
        return null;
    }

    private List<Marker> markersInDrawOrder() {
        List<Marker> markers = new ArrayList<>();
        for (Object shape : shapes) {
            if (shape instanceof Marker) {
                markers.add((Marker) shape);
            }
        }
        return markers;
    }

    /** Polygons, circles and polylines in the order added, then markers, then the open info window. */
    public void draw(Canvas canvas, Projection projection, Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object shape : shapes) {
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                Path path = path(polygon.points, projection, true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.fillColor);
                canvas.drawPath(path, paint);
                stroke(canvas, path, paint, polygon.strokeColor, polygon.strokeWidth);
            } else if (shape instanceof Circle) {
                Circle circle = (Circle) shape;
                Point c = projection.toScreenLocation(circle.center);
                // one degree of latitude is about 111,320 m
                Point north = projection.toScreenLocation(
                        new LatLng(circle.center.latitude + circle.radius / 111320.0, circle.center.longitude));
                float r = (float) Math.hypot(north.x - c.x, north.y - c.y);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(c.x, c.y, r, paint);
                Path path = new Path();
                path.addCircle(c.x, c.y, r, Path.Direction.CW);
                stroke(canvas, path, paint, circle.strokeColor, circle.strokeWidth);
            } else if (shape instanceof Polyline) {
                Polyline line = (Polyline) shape;
                stroke(canvas, path(line.points, projection, false), paint, line.color, line.width);
            }
        }
        Marker open = null;
        for (Marker marker : markersInDrawOrder()) {
            Bitmap icon = marker.icon.resolve(context);
            Point p = projection.toScreenLocation(marker.position);
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            if (marker.infoWindowShown) {
                open = marker;
            }
        }
        if (open != null && open.title != null) {
            Point p = projection.toScreenLocation(open.position);
            float top = p.y - open.icon.resolve(context).getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
            float w = paint.measureText(open.title);
            float h = paint.getTextSize();
            paint.setColor(0xffffffff);
            canvas.drawRect(p.x - w / 2f - h / 2f, top - h * 2.2f, p.x + w / 2f + h / 2f, top - h * 0.4f, paint);
            paint.setColor(0xff202020);
            canvas.drawText(open.title, p.x - w / 2f, top - h * 0.9f, paint);
        }
    }

    private static Path path(List<LatLng> points, Projection projection, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private static void stroke(Canvas canvas, Path path, Paint paint, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }
}
