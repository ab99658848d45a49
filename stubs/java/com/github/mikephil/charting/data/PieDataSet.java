/* Stand-in for MPAndroidChart's PieDataSet (not served): slices, with their colours and the space between them. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float sliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    /** setSliceSpace, in degrees */
    public void a(float space) {
        this.sliceSpace = space;
    }

    /** setColors: the slices take them in turn */
    public void a(int[] colors) {
        this.colors = colors;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public int[] getColors() {
        return colors;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
