/* Stand-in for the Cauly ad SDK's TouchClickView (not served): a view that takes a short tap without much movement as a click. */
package com.fsn.cauly.blackdragoncore.contents;

import android.content.Context;
import android.view.View;

import unnamed.TouchClickListener;

public abstract class TouchClickView extends View implements View.OnClickListener {
    public long downTime;
    public float downX;
    public float downY;
    public boolean pressed;

    public TouchClickView(Context context) {
        super(context);
        setOnTouchListener(new TouchClickListener(this));
    }

    /** The distance between two points, in dp. */
    public static int distance(TouchClickView view, float x1, float y1, float x2, float y2) {
        return (int) (Math.hypot(x2 - x1, y2 - y1) / view.getResources().getDisplayMetrics().density);
    }
}
