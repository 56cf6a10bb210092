// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: a y axis (the left or the right one).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
