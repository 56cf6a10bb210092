// Stand-in for Ramotion's Fluid Slider (com.ramotion.fluidslider:fluid-slider), which no reachable
// registry serves: a plain horizontal slider with the library's name and the members the app calls.
// Its position runs from 0 to 1; the bubble over the thumb shows bubbleText (the position in
// percent when unset), and startText / endText label the two ends of the bar.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FluidSlider extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private float position = 0.5f;
    private String bubbleText;
    private String startText = "0";
    private String endText = "100";
    private Function1<? super Float, Unit> positionListener;

    public FluidSlider(Context context) {
        this(context, null);
    }

    public FluidSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FluidSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF6168E7);
        bubblePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getPosition() {
        return position;
    }

    /** Moves the thumb (clamped to 0..1), redraws and tells the position listener. */
    public void setPosition(float value) {
        position = Math.max(0f, Math.min(1f, value));
        invalidate();
        if (positionListener != null) {
            positionListener.invoke(position);
        }
    }

    public String getBubbleText() {
        return bubbleText;
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    public void setPositionListener(Function1<? super Float, Unit> listener) {
        positionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(56 * density);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float thumbRadius() {
        return Math.min(getHeight() / 2f, 20 * density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = thumbRadius();
        float usable = getWidth() - 2 * radius;
        if (usable <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setPosition((event.getX() - radius) / usable);
                return true;
            case MotionEvent.ACTION_MOVE:
                setPosition((event.getX() - radius) / usable);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPosition((event.getX() - radius) / usable);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        float cy = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, cy - radius, getWidth(), cy + radius), radius, radius, barPaint);
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startText == null ? "" : startText, radius / 2, textY, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endText == null ? "" : endText, getWidth() - radius / 2, textY, textPaint);
        float cx = radius + position * (getWidth() - 2 * radius);
        canvas.drawCircle(cx, cy, radius * 0.85f, bubblePaint);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String text = bubbleText != null ? bubbleText : String.valueOf(Math.round(position * 100));
        canvas.drawText(text, cx, textY, textPaint);
    }
}
