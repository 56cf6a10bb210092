// Stand-in for the CardioMood speedometer gauge (com.cardiomood.android:android-widgets), which no
// reachable registry serves: a needle gauge over a half circle with coloured ranges, major and
// minor ticks, tick labels from the LabelConverter and the units text. Its checks are the real ones.
package com.cardiomood.android.controls.gauge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpeedometerGauge extends View {
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    private double maxSpeed = 100.0;
    private double speed;
    private double majorTickStep = 20.0;
    private int minorTicks = 1;
    private LabelConverter labelConverter;
    private String unitsText = "km/h";
    private final List<double[]> ranges = new ArrayList<>();
    private final List<Integer> rangeColors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedometerGauge(Context context) {
        super(context);
    }

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void setUnitsText(String unitsText) {
        this.unitsText = unitsText;
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        if (maxSpeed <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as max speed.");
        }
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        if (majorTickStep <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        }
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    public void addColoredRange(double begin, double end, int color) {
        if (begin >= end) {
            throw new IllegalArgumentException("Incorrect number range specified!");
        }
        ranges.add(new double[]{Math.max(begin, 0), Math.min(end, maxSpeed)});
        rangeColors.add(color);
        invalidate();
    }

    public void clearColoredRanges() {
        ranges.clear();
        rangeColors.clear();
        invalidate();
    }

    /** Moves the needle to progress (at most the max speed) over duration ms after startDelay ms. */
    public ValueAnimator setSpeed(double progress, long duration, long startDelay) {
        if (progress < 0) {
            throw new IllegalArgumentException("Negative value specified as a speed.");
        }
        ValueAnimator animator = ValueAnimator.ofFloat((float) speed, (float) Math.min(progress, maxSpeed));
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean fixedHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        width = fixedHeight ? Math.min(width, height * 2) : width;
        setMeasuredDimension(width, width / 2);
    }

    /** The angle (degrees, 180 = left end, 360 = right end) of a value on the dial. */
    private float angleOf(double value) {
        return (float) (180 + 180 * Math.max(0, Math.min(value, maxSpeed)) / maxSpeed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w / 2, h);
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h;
        RectF dial = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(120, 120, 120));
        canvas.drawArc(dial, 180, 180, true, paint);

        float band = radius * 0.08f;
        RectF bandOval = new RectF(dial);
        bandOval.inset(band, band);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(band);
        for (int i = 0; i < ranges.size(); i++) {
            paint.setColor(rangeColors.get(i));
            float from = angleOf(ranges.get(i)[0]);
            canvas.drawArc(bandOval, from, angleOf(ranges.get(i)[1]) - from, false, paint);
        }

        paint.setStrokeWidth(Math.max(1, radius * 0.012f));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius * 0.1f);
        double minorStep = majorTickStep / (minorTicks + 1);
        for (int tick = 0; tick * minorStep <= maxSpeed + 1e-9; tick++) {
            double value = tick * minorStep;
            double rad = Math.toRadians(angleOf(value));
            boolean major = tick % (minorTicks + 1) == 0;
            float inner = radius * (major ? 0.72f : 0.78f);
            float outer = radius * 0.84f;
            canvas.drawLine(cx + (float) Math.cos(rad) * inner, cy + (float) Math.sin(rad) * inner,
                    cx + (float) Math.cos(rad) * outer, cy + (float) Math.sin(rad) * outer, paint);
            if (major && labelConverter != null) {
                float at = radius * 0.6f;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(labelConverter.getLabelFor(value, maxSpeed),
                        cx + (float) Math.cos(rad) * at, cy + (float) Math.sin(rad) * at, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.16f);
        canvas.drawText(unitsText, cx, cy - radius * 0.3f, paint);

        double needle = Math.toRadians(angleOf(speed));
        paint.setColor(Color.argb(220, 255, 0, 0));
        paint.setStrokeWidth(Math.max(2, radius * 0.03f));
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * radius * 0.8f, cy + (float) Math.sin(needle) * radius * 0.8f, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius * 0.08f, paint);
    }
}
