// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: what a LineChart needs of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The first colour of the data set. */
    int getColor();

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor(int index);

    boolean isDrawValuesEnabled();
}
