/*
 * Draws the static part of a discrete slider: a rounded track between the side paddings, a filled
 * and outlined circle at each step, and then a slightly inset fill over the track. That last fill
 * hides the part of each dot's outline that falls inside the track. The setters only store clamped
 * values and never invalidate, so callers such as DiscreteSlider must call invalidate after
 * changing them.
 */
package com.daltano.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daltano.app.familyhawkutil.ViewUtils;

public class DiscreteSliderBackdrop extends FrameLayout {
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private int steps = 0;
    private float dotRadius = 0.0f;
    private float trackHeight = 0.0f;
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth = 0.0f;
    /**
     * Fixed dp values converted once at construction. The side paddings must stay equal to
     * DiscreteSlider's seek bar padding for the dots to line up with the thumb.
     */
    private int cornerRadiusX = ViewUtils.dpToPx(8.0F);
    private int cornerRadiusY = ViewUtils.dpToPx(8.0F);
    private int paddingLeft = ViewUtils.dpToPx(32.0F);
    private int paddingRight = ViewUtils.dpToPx(32.0F);

    public DiscreteSliderBackdrop(Context context) {
        super(context);
        // FrameLayout, like other ViewGroups, skips onDraw by default, so drawing has to be
        // switched on in each constructor.
        setWillNotDraw(false);
    }

    public DiscreteSliderBackdrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public DiscreteSliderBackdrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // Example: width 1080px at density 3 gives 96px per side, a track of 888px and, with 5
        // steps, an interval of 222px, so dots fall at 96, 318, 540, 762 and 984. Integer division
        // can leave the last dot a few pixels short of the right track end.
        int trackLength = width - (this.paddingLeft + this.paddingRight);
        // setSteps keeps steps at 2 or more, so the divisor is at least 1. Before setSteps runs,
        // steps is 0 and the loop below draws no dots.
        int dotInterval = trackLength / (steps - 1);

        fillPaint.setColor(this.fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setColor(this.strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(this.strokeWidth);

        int centerY = height / 2;
        RectF trackBounds = new RectF(this.paddingLeft,
                                        centerY - (this.trackHeight / 2.0f),
                                        width - this.paddingRight,
                                        centerY + (this.trackHeight / 2.0f));
        // Fill then stroke, so the outline sits on top of the fill.
        canvas.drawRoundRect(trackBounds, this.cornerRadiusX, this.cornerRadiusY, fillPaint);
        canvas.drawRoundRect(trackBounds, this.cornerRadiusX, this.cornerRadiusY, strokePaint);
        // Dots are drawn after the track, so their outlines cross the track until the inset fill
        // below covers them.
        for (int i = 0; i < steps; i++) {
            int dotCenterX = this.paddingLeft + (i * dotInterval);
            canvas.drawCircle(dotCenterX, centerY, this.dotRadius, fillPaint);
            canvas.drawCircle(dotCenterX, centerY, this.dotRadius, strokePaint);
        }

        // fill over the inner part of the track to hide the dot outlines
        RectF fillBounds = new RectF(this.paddingLeft,
                                    centerY - ((this.trackHeight / 2.0f) - ViewUtils.dpToPx(1.0F)),
                                    width - this.paddingRight,
                                    centerY + ((this.trackHeight / 2.0f) - ViewUtils.dpToPx(1.0F)));
        // Inset 1dp from the top and bottom of the track, so it covers the dot outlines inside the
        // track but leaves the track's own upper and lower outline visible.
        canvas.drawRoundRect(fillBounds, this.cornerRadiusX, this.cornerRadiusY, fillPaint);
    }

    /**
     * Clamped to at least 2, so onDraw never divides by zero.
     */
    public final void setSteps(int steps) {
        if (steps < 2) {
            this.steps = 2;
        } else {
            this.steps = steps;
        }
    }

    /**
     * Minimum values are in raw pixels: 2px radius, 2px track height and 1px stroke.
     */
    public final void setDotRadius(float dotRadius) {
        if (dotRadius < 2.0f) {
            this.dotRadius = 2.0f;
        } else {
            this.dotRadius = dotRadius;
        }
    }

    public final void setTrackHeight(float height) {
        if (height < 2.0f) {
            this.trackHeight = 2.0f;
        } else {
            this.trackHeight = height;
        }
    }

    public final void setFillColor(int color) {
        this.fillColor = color;
    }

    public final void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public final void setStrokeWidth(float width) {
        if (width < 1.0f) {
            this.strokeWidth = 1.0f;
        } else {
            this.strokeWidth = width;
        }
    }
}
