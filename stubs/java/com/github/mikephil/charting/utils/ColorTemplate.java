/* Stand-in for MPAndroidChart's ColorTemplate (not served): a palette of light colours that dark text reads on. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    public static final int[] g = {
            Color.rgb(178, 235, 140), Color.rgb(255, 236, 140), Color.rgb(255, 196, 140), Color.rgb(140, 214, 255), Color.rgb(255, 150, 170)
    };
}
