// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no reachable registry
// serves: the text drawn in the chart's lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
