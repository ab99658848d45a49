/* Stand-in for the Cauly ad SDK's bitmap scaler under its shrunk name (not served): hands on to BitmapScaler. */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.graphics.Bitmap;

public final class j {
    public static Bitmap a(Bitmap bitmap, int width, int height, boolean filter) {
        return BitmapScaler.scale(bitmap, width, height, filter);
    }

    public static int a(Context context, int size) {
        return BitmapScaler.scaledSize(context, size);
    }
}
