/* Stand-in for Play services' Cast artwork callback (not served): shows the loaded image. */
package com.google.android.gms.internal;

import android.graphics.Bitmap;

final class zzbbp implements zzbay {
    private final zzbbo a;

    zzbbp(zzbbo controller) {
        this.a = controller;
    }

    @Override
    public final void a(Bitmap bitmap) {
        if (bitmap != null) {
            a.a.setImageBitmap(bitmap);
        }
    }
}
