// Stand-in for the Google Maps Android API (play-services-maps): no android.support-based version is
// served, so this stand-in keeps the real names of the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels to coordinates and back for one camera and view size, in Web Mercator: the whole
 * world is 256 dp wide at zoom 0 and doubles with each zoom level.
 */
public final class Projection {
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.scale = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.centerX = worldX(camera.target.longitude) * scale;
        this.centerY = worldY(camera.target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) * scale - centerX;
        // the short way round the globe
        if (dx > scale / 2) {
            dx -= scale;
        } else if (dx < -scale / 2) {
            dx += scale;
        }
        double dy = worldY(location.latitude) * scale - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centerX) / scale;
        double y = Math.max(0.0, Math.min(1.0, (point.y - height / 2.0 + centerY) / scale));
        return new LatLng(latitude(y), x * 360.0 - 180.0);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (85.05 N). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
