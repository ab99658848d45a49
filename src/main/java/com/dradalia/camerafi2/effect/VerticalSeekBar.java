/*
 * Lays out, draws and handles touch for a seek bar running bottom to top. Size and measure specs
 * are swapped before reaching SeekBar, and the canvas is rotated before drawing. Touches are
 * turned into a progress value and forwarded through notifyProgress to the EffectPredicate set
 * with setProgressListener, along with the action code.
 */
package com.dradalia.camerafi2.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import unnamed.EffectSettings;
import unnamed.EffectPredicate;
import unnamed.Logger;

public class VerticalSeekBar extends SeekBar{
    private int mode;
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Width and height are swapped because the bar is drawn rotated
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result so the view takes the rotated
        // size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    // Rotate the canvas so the bar runs from bottom to top
    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()){
            return false;
        }
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Converts the touch height into progress, with the top giving max. For example,
                // max 100, height 400 and y 100 give 100 - 25 = 75. Touches above or below the
                // view fall outside 0..max and are clamped.
                int i = getMax() - (int)(getMax() * event.getY() / getHeight());
                if (i < 0){
                    i = 0;
                } else if (i > getMax()){
                    i = getMax();
                }
                Logger.logDebugFormat(Logger.getMethodName2(),"event.getAction():%d, i:%d", event.getAction(), i);
                if(i >= 0 && i <= getMax()){
                    // In white-balance mode the bar moves only while the hue effect is at 0, but
                    // the listener is notified either way.
                    if(mode != EffectSettings.whiteBalance || EffectSettings.getEffectValue(EffectSettings.hue).getCurrent() == 0) {
                        setProgress(i);
                    }
                    notifyProgress(i, event.getAction());
                    Log.i("Progress", getProgress() + " " + i + " " + event.getAction());
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setProgressListener(EffectPredicate effectPredicate, int mode) {
        this.progressListener = effectPredicate;
        this.mode = mode;
    }
    public void notifyProgress(int progress, int actionStatus){
        if(progressListener != null) {
            progressListener.isValid(progress, actionStatus);
        }
    }
    private EffectPredicate progressListener = null;

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Runs the current size through the swapping onSizeChanged so SeekBar recomputes its
        // layout in the rotated frame after each progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}
