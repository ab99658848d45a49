/*
 * A seek bar limited to 0 to 50 that starts at 10; its progress is the value callers read.
 */
package com.dradalia.camerafi2.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Picks the pen's line width in pixels: the seek bar's progress.
 */
public class ThicknessPicker extends SeekBar {
    private static final int MAX_THICKNESS = 50;
    private static final int DEFAULT_THICKNESS = 10;

    public ThicknessPicker(Context context) {
        this(context, null);
    }

    public ThicknessPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The maximum is set first so that the starting value of 10 falls within the range; 0 is
        // allowed too.
        setMax(MAX_THICKNESS);
        setProgress(DEFAULT_THICKNESS);
    }
}
