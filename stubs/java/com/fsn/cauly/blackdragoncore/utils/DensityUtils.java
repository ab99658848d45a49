/* Stand-in for the Cauly ad SDK's DensityUtils (not served). */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;

public final class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
