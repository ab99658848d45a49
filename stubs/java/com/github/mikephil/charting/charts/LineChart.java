/* Stand-in for MPAndroidChart's LineChart (not served): draws each line with its points, over a plain value axis from 0, and
   the lines' labels in their colours. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    private final YAxis axisLeft = new YAxis();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.c());
            }
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            maxY = axisLeft.getAxisMaximum();
        }
        float pad = 16 * density, top = pad + paint.getTextSize() * 1.5f;
        float left = pad, right = getWidth() - pad, bottom = getHeight() - pad;
        // The value axis always starts at 0 and values above its top are pinned there, while
        // MPAndroidChart by default fits the axis bottom to the data.
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > 0 ? maxY : 1;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        float labelX = left;
        for (ILineDataSet set : data.getDataSets()) {
            float prevX = 0, prevY = 0;
            boolean first = true;
            for (Entry e : set.getValues()) {
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = bottom - Math.min(e.c(), spanY) / spanY * (bottom - top);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * density);
                if (!first) {
                    canvas.drawLine(prevX, prevY, x, y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(String.valueOf((int) e.c()), x, y - 6 * density, paint);
                }
                prevX = x;
                prevY = y;
                first = false;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            // Labels go in a row along the top in place of MPAndroidChart's legend, which by
            // default sits below the chart.
            canvas.drawText(set.getLabel(), labelX, pad, paint);
            labelX += paint.measureText(set.getLabel()) + pad;
        }
    }
}
