/* Stand-in for lzyzsd's DonutProgress (not served): a progress ring with a text in its middle. */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int max = 100;
    private int startingDegree;
    private int finishedStrokeColor = Color.rgb(66, 145, 241);
    private int unfinishedStrokeColor = Color.rgb(204, 204, 204);
    /**
     * Both stroke widths default to 10 pixels here, while the library's default is 10 dp, so the
     * rings come out thinner on dense screens.
     */
    private float finishedStrokeWidth = 10;
    private float unfinishedStrokeWidth = 10;
    private int textColor = Color.rgb(66, 145, 241);
    private float textSize;
    private String text;
    private String prefixText = "";
    private String suffixText = "%";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setProgress(int progress) {
        // Progress is clamped into 0 to max here, whereas the library wraps a value above max by
        // taking it modulo max.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        this.unfinishedStrokeColor = color;
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        this.finishedStrokeWidth = width;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        this.unfinishedStrokeWidth = width;
        invalidate();
    }

    /** The text in the middle; null shows the progress between the prefix and suffix. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(finishedStrokeWidth, unfinishedStrokeWidth) / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f * progress / max;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unfinishedStrokeColor);
        paint.setStrokeWidth(unfinishedStrokeWidth);
        canvas.drawArc(ring, startingDegree + sweep, 360 - sweep, false, paint);
        paint.setColor(finishedStrokeColor);
        paint.setStrokeWidth(finishedStrokeWidth);
        canvas.drawArc(ring, startingDegree, sweep, false, paint);
        String shown = text != null ? text : prefixText + progress + suffixText;
        if (shown.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(shown, getWidth() / 2f, (getHeight() - paint.descent() - paint.ascent()) / 2, paint);
        }
    }
}
