package com.daltano.app.views.marker;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.vehicle.app.vd.R;

import java.util.Locale;

/**
 * Popup of the temperature chart (ViewTemperatureFrag) for the touched point. The chart's x value
 * is minutes after midnight and its y value a temperature, so the point (875, 4.25) reads
 * "4.3°C at 02:35 PM". The text goes into the layout's tvContent, and the popup
 * sits centred above the point.
 */
public class ChartMarkerView extends MarkerView {

    private final TextView content;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        content = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (content != null) {
            content.setText(formatPoint(e.getX(), e.getY()));
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    /**
     * "4.3°C at 02:35 PM" for 875 minutes after midnight and 4.25 degrees.
     */
    static String formatPoint(float minutesOfDay, float temperature) {
        int minutes = Math.round(minutesOfDay) % (24 * 60);
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        int hour = minutes / 60;
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.ENGLISH, "%.1f°C at %02d:%02d %s",
                temperature, hour12, minutes % 60, hour < 12 ? "AM" : "PM");
    }
}
