package com.dradalia.camerafi2.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over the colour circle: each step is a hue, and the far end is white. The bar shows
 * the colours it picks from, and tells its listener the colour of each new position.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final int HUES = 360;

    public interface OnColorSeekbarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private OnColorSeekbarChangeListener colorListener;

    public ColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(HUES);
        int[] colors = new int[7];
        for (int i = 0; i < 6; i++)
            colors[i] = colorAt(i * HUES / 6);
        colors[6] = Color.WHITE;
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        colorListener = listener;
    }

    /** The colour that a position stands for. */
    private int colorAt(int progress) {
        if (progress >= getMax())
            return Color.WHITE;
        return Color.HSVToColor(new float[] {progress * 360f / getMax(), 1f, 1f});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (colorListener != null)
            colorListener.onColorChanged(seekBar, colorAt(progress), fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (colorListener != null)
            colorListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (colorListener != null)
            colorListener.onStopTrackingTouch(seekBar);
    }
}
