// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: a line chart. It draws the data sets as lines with circles, the axes with labels and grid,
// the legend and the description; a tap highlights the nearest entry and shows the marker there.
// It does not pan or zoom: the drag, scale and pinch switches are kept only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends Chart {
    private static final int LABEL_COUNT = 6;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private Highlight highlight;
    private boolean drawGridBackground = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    // the plotted value range and the content area, set by onDraw
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float left;
    private float top;
    private float right;
    private float bottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private float screenX(float x) {
        return maxX == minX ? (left + right) / 2 : left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float screenY(float y) {
        return maxY == minY ? (top + bottom) / 2 : bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float spaceY = maxY > minY ? (maxY - minY) * 0.1f : 1f;
        minY -= spaceY;
        maxY += spaceY;

        XAxis.XAxisPosition position = xAxis.getPosition();
        boolean labelsTop = xAxis.isEnabled() && position != XAxis.XAxisPosition.BOTTOM && position != XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean labelsBottom = xAxis.isEnabled() && position != XAxis.XAxisPosition.TOP && position != XAxis.XAxisPosition.TOP_INSIDE;
        boolean inside = position == XAxis.XAxisPosition.TOP_INSIDE || position == XAxis.XAxisPosition.BOTTOM_INSIDE;
        float xLabelHeight = dp(xAxis.getTextSize()) + dp(6);
        float legendHeight = dp(24);
        left = getPaddingLeft() + dp(8) + (axisLeft.isEnabled() ? dp(36) : 0);
        right = getWidth() - getPaddingRight() - dp(8) - (axisRight.isEnabled() ? dp(36) : 0);
        top = getPaddingTop() + dp(8) + (labelsTop && !inside ? xLabelHeight : 0);
        bottom = getHeight() - getPaddingBottom() - legendHeight - (labelsBottom && !inside ? xLabelHeight : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawXAxis(canvas, labelsTop, labelsBottom, inside);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawDataSets(canvas);
        drawLegend(canvas);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - dp(6), paint);
        }
        if (highlight != null && marker != null) {
            marker.draw(canvas, screenX(highlight.getX()), screenY(highlight.getY()));
        }
    }

    private static float labelValue(int i, float min, float max) {
        return min + (max - min) * i / (LABEL_COUNT - 1);
    }

    private void gridPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        paint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawXAxis(Canvas canvas, boolean labelsTop, boolean labelsBottom, boolean inside) {
        if (!xAxis.isEnabled()) {
            return;
        }
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = labelValue(i, minX, maxX);
            float x = screenX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                gridPaint(xAxis);
                Path line = new Path();
                line.moveTo(x, top);
                line.lineTo(x, bottom);
                canvas.drawPath(line, paint);
            }
            boolean centred = xAxis.isCenterAxisLabelsEnabled();
            if (!centred || i < LABEL_COUNT - 1) {
                float labelled = centred ? value + (maxX - minX) / (LABEL_COUNT - 1) / 2 : value;
                x = screenX(labelled);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(dp(xAxis.getTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                String label = xAxis.getFormattedLabel(labelled);
                float gap = dp(4);
                if (labelsTop) {
                    canvas.drawText(label, x, inside ? top + gap + paint.getTextSize() : top - gap, paint);
                }
                if (labelsBottom) {
                    canvas.drawText(label, x, inside ? bottom - gap : bottom + gap + paint.getTextSize(), paint);
                }
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            if (labelsTop) {
                canvas.drawLine(left, top, right, top, paint);
            }
            if (labelsBottom) {
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = labelValue(i, minY, maxY);
            float y = screenY(value);
            if (axis.isDrawGridLinesEnabled()) {
                gridPaint(axis);
                Path line = new Path();
                line.moveTo(left, y);
                line.lineTo(right, y);
                canvas.drawPath(line, paint);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextSize(dp(axis.getTextSize()));
            paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(axis.getFormattedLabel(value), isLeft ? left - dp(4) : right + dp(4), y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            float x = isLeft ? left : right;
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    private void drawDataSets(Canvas canvas) {
        paint.setPathEffect(null);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(screenX(e.getX()), screenY(e.getY()));
                } else {
                    line.lineTo(screenX(e.getX()), screenY(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = screenX(e.getX());
                float y = screenY(e.getY());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(dp(9));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.format(Locale.US, "%.1f", e.getY()), x, y - dp(set.getCircleRadius() + 3), paint);
                }
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        float x = left;
        float y = getHeight() - getPaddingBottom() - dp(8);
        float box = dp(8);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(11));
        paint.setTextAlign(Paint.Align.LEFT);
        List<ILineDataSet> sets = data.getDataSets();
        for (ILineDataSet set : sets) {
            if (set.getLabel() == null) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + box + dp(4), y, paint);
            x += box + dp(16) + paint.measureText(set.getLabel());
        }
    }

    /** A tap highlights the entry nearest to it (and draws the marker there); a tap away from all clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight nearest = null;
            Entry nearestEntry = null;
            float best = dp(40);
            List<ILineDataSet> sets = data.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                ILineDataSet set = sets.get(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float distance = (float) Math.hypot(screenX(e.getX()) - event.getX(), screenY(e.getY()) - event.getY());
                    if (distance < best) {
                        best = distance;
                        nearest = new Highlight(e.getX(), e.getY());
                        nearestEntry = e;
                    }
                }
            }
            if (nearest != null && marker != null) {
                marker.refreshContent(nearestEntry, nearest);
            }
            highlight = nearest;
            invalidate();
        }
        return true;
    }
}
