// Stand-in for the Google Maps Android API (play-services-maps): no android.support-based version is
// served, so this stand-in keeps the real names of the members the app calls.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** A marker image: a bitmap, or the default pin in a hue. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;
    private Bitmap resolved;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image to draw; the default pin is 22 x 36 dp in the descriptor's hue. */
    Bitmap resolve(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        if (resolved != null) {
            return resolved;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int w = Math.max(1, Math.round(22 * density));
        int h = Math.max(1, Math.round(36 * density));
        Bitmap pin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.95f}));
        Path path = new Path();
        path.moveTo(w / 2f, h);
        path.lineTo(w * 0.1f, h * 0.45f);
        path.lineTo(w * 0.9f, h * 0.45f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(w / 2f, w / 2f, w / 6f, paint);
        resolved = pin;
        return pin;
    }
}
