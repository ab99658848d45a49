/* Stand-in for MPAndroidChart's YAxis (not served): the value axis and its top. */
package com.github.mikephil.charting.components;

public class YAxis {
    private float axisMaximum = Float.NaN;

    /** The top of the axis; unset, the largest value is. */
    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** Drops a top that was set: the largest value is the top again. */
    public void resetAxisMaximum() {
        this.axisMaximum = Float.NaN;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
