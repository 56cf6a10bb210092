package com.daltano.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row's piece of a vertical timeline: a line through the whole height and a marker drawable
 * centred on it (for example a red or green dot for an event). Without a marker only the line is
 * drawn. Its natural size is 24 dp square; in a list row it is usually stretched to the row height.
 */
public class TimeLineView extends View {

    private static final float DEFAULT_SIZE_DP = 24f;
    private static final float LINE_WIDTH_DP = 2f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;

    public TimeLineView(Context context) {
        super(context);
        init();
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(LINE_WIDTH_DP));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Replaces the marker drawn at the centre; null leaves only the line.
     */
    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(dp(DEFAULT_SIZE_DP));
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float centerX = left + width / 2f;
        canvas.drawLine(centerX, 0, centerX, getHeight(), linePaint);
        if (marker != null) {
            // Square marker as wide as the content area, but never taller than the row.
            int size = Math.min(width, height);
            int markerLeft = Math.round(centerX - size / 2f);
            int markerTop = Math.round(top + (height - size) / 2f);
            marker.setBounds(markerLeft, markerTop, markerLeft + size, markerTop + size);
            marker.draw(canvas);
        }
    }
}
