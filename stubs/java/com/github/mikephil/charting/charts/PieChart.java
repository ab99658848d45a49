/* Stand-in for MPAndroidChart's PieChart (not served): draws a slice for each value in the data set's colours, with its label. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        List<PieEntry> values = data.getDataSet().getValues();
        int[] colors = data.getDataSet().getColors();
        float total = 0;
        for (PieEntry e : values) {
            total += e.c();
        }
        if (total <= 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - 16 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float space = data.getDataSet().getSliceSpace();
        float start = -90;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.size(); i++) {
            float sweep = 360 * values.get(i).c() / total;
            paint.setColor(colors[i % colors.length]);
            // Slices run solid to the centre and the space is taken in degrees, while
            // MPAndroidChart leaves a hole in the centre by default and measures slice space in
            // dp.
            canvas.drawArc(oval, start, Math.max(0, sweep - space), true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(Color.DKGRAY);
            // Slice values are not drawn, unlike MPAndroidChart's default.
            canvas.drawText(values.get(i).getLabel(), cx + (float) Math.cos(middle) * radius * 0.6f,
                    cy + (float) Math.sin(middle) * radius * 0.6f, paint);
            start += sweep;
        }
    }
}
