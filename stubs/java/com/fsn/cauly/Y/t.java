/* Stand-in for the Cauly ad SDK's banner container (not served): the ad view and its size. */
package com.fsn.cauly.Y;

import android.graphics.Point;
import android.view.View;

public class t {
    public View e;

    /** The ad's size in pixels. */
    public Point a() {
        return e == null ? new Point() : new Point(e.getWidth(), e.getHeight());
    }
}
