/* Stand-in for Play services' Cast live seek bar touch listener (not served): the live bar takes no touches. */
package com.google.android.gms.internal;

import android.view.MotionEvent;
import android.view.View;

final class zzbbu implements View.OnTouchListener {
    zzbbu(zzbbt controller) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
