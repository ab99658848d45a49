/* Stand-in for MPAndroidChart's BarChart (not served): draws the bars from 0 in the data set's colours. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet().getValues().isEmpty()) {
            return;
        }
        List<BarEntry> values = data.getDataSet().getValues();
        int[] colors = data.getDataSet().getColors();
        float maxY = 0;
        for (BarEntry e : values) {
            maxY = Math.max(maxY, e.c());
        }
        float pad = 16 * density, bottom = getHeight() - pad, height = bottom - pad;
        // Bars sit at even steps by their index, so each entry's x is ignored, while
        // MPAndroidChart places each bar at its x value.
        float step = (getWidth() - 2 * pad) / values.size();
        for (int i = 0; i < values.size(); i++) {
            float x = pad + step * i + step * (1 - data.getBarWidth()) / 2;
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(x, bottom - (maxY > 0 ? values.get(i).c() / maxY : 0) * height, x + step * data.getBarWidth(), bottom, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(pad, bottom, getWidth() - pad, bottom, paint);
    }
}
