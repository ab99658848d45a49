/* Stand-in for Play services' measurement log level (not served). */
package com.google.android.gms.internal;

import android.util.Log;

final class zzcjl {
    private final int a;

    zzcjl(int priority) {
        this.a = priority;
    }

    final void a(String message, Object arg) {
        Log.println(a, "FA", message + ": " + arg);
    }
}
