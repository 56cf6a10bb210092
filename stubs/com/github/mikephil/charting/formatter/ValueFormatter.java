// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: turns axis values into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The label of an axis value; by default getFormattedValue(value). */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
