/* Stand-in for MPAndroidChart's Entry (not served): a value at a position on the x axis. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /** getY */
    public float c() {
        return y;
    }
}
