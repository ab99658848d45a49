/* Stand-in for MPAndroidChart's BarData (not served): the bars of a bar chart and their width. */
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** setBarWidth, as a share of one step on the x axis */
    public void a(float width) {
        this.barWidth = width;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
