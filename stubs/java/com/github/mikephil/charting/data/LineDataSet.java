/* Stand-in for MPAndroidChart's LineDataSet (not served): one line, with how it is drawn. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private int highlightColor = Color.rgb(255, 187, 115);
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    /** setLineWidth, in dp */
    public void j(float width) {
        // Any width is kept here, while MPAndroidChart caps the line width at 10 dp.
        this.lineWidth = width;
    }

    /** setCircleRadius, in dp */
    public void f(float radius) {
        this.circleRadius = radius;
    }

    /** setHighLightColor */
    public void d(int color) {
        // Stored only, as these charts draw no highlight.
        this.highlightColor = color;
    }

    /** setColor */
    public void g(int color) {
        this.color = color;
    }

    /** setCircleColor */
    public void b(int color) {
        this.circleColor = color;
    }

    /** setDrawValues */
    public void b(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
