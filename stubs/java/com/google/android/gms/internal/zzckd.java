/* Stand-in for Play services' measurement worker (not served). */
package com.google.android.gms.internal;

import android.os.Looper;

final class zzckd {
    /** checkOnWorkerThread */
    final void c() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
