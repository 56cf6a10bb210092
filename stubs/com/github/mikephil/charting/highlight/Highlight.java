// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: which entry is highlighted (tapped), by its x, y and data set index.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    /** Which data set of the chart's data the entry belongs to. */
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
