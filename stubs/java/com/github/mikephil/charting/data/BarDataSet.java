/* Stand-in for MPAndroidChart's BarDataSet (not served): bars, with their colours. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> values;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int highlightAlpha = 120;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    /** setColors: the bars take them in turn */
    public void a(int[] colors) {
        this.colors = colors;
    }

    /** setHighLightAlpha */
    public void c(int alpha) {
        this.highlightAlpha = alpha;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public int[] getColors() {
        return colors;
    }
}
