// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: colour sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)};

    private ColorTemplate() {
    }
}
