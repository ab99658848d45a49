/* Stand-in for the Cauly ad SDK's BitmapScaler (not served): asset sizes are in dp. */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapScaler {
    public static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), filter);
    }

    /** An asset's size on this screen. */
    public static int scaledSize(Context context, int size) {
        return DensityUtils.dpToPx(context, size);
    }
}
