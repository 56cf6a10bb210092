// Stand-in for the Google Maps Android API (play-services-maps): no android.support-based version is
// served, so this stand-in keeps the real names of the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return position;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * The greatest zoom that shows the whole of bounds inside the map view less padding pixels on
     * each side, centred on the bounds; tilt and bearing become 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double freeWidth = (width - 2.0 * padding) / density;
                double freeHeight = (height - 2.0 * padding) / density;
                if (freeWidth <= 0 || freeHeight <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "View size is too small after padding is applied.");
                }
                double west = Projection.worldX(bounds.southwest.longitude);
                double spanX = ((bounds.northeast.longitude - bounds.southwest.longitude) + 360.0) % 360.0 / 360.0;
                double top = Projection.worldY(bounds.northeast.latitude);
                double bottom = Projection.worldY(bounds.southwest.latitude);
                double zoomX = spanX > 0 ? log2(freeWidth / (256.0 * spanX)) : Double.POSITIVE_INFINITY;
                double zoomY = bottom > top ? log2(freeHeight / (256.0 * (bottom - top))) : Double.POSITIVE_INFINITY;
                double zoom = Math.min(zoomX, zoomY);
                LatLng center = new LatLng(Projection.latitude((top + bottom) / 2.0), (west + spanX / 2.0) * 360.0 - 180.0);
                return new CameraPosition(center, (float) Math.min(zoom, GoogleMap.MAX_ZOOM), 0f, 0f);
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
