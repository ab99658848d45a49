/* Stand-in for Play services' Cast artwork callback (not served): shows the loaded image in place of the
   placeholder view. */
package com.google.android.gms.internal;

import android.graphics.Bitmap;
import android.view.View;

final class zzbbr implements zzbay {
    private final zzbbq a;

    zzbbr(zzbbq controller) {
        this.a = controller;
    }

    @Override
    public final void a(Bitmap bitmap) {
        if (bitmap != null) {
            if (a.d != null) {
                a.d.setVisibility(View.INVISIBLE);
            }
            a.a.setVisibility(View.VISIBLE);
            a.a.setImageBitmap(bitmap);
        }
    }
}
