package com.daltano.app.familyhawkutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a photo to a circle with a thin white ring, for use as a map
 * marker.
 */
public final class CircleMarkerTransform implements Transformation {
    private final float ringWidth;

    public CircleMarkerTransform(Context context) {
        this.ringWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        if (square != source) {
            source.recycle();
        }
        Bitmap.Config config = square.getConfig() != null ? square.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circle = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(circle);
        float radius = size / 2f;

        Paint photo = new Paint(Paint.ANTI_ALIAS_FLAG);
        photo.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius, photo);

        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(ringWidth);
        canvas.drawCircle(radius, radius, radius - ringWidth / 2, ring);

        square.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circleMarker(" + ringWidth + ")";
    }
}
