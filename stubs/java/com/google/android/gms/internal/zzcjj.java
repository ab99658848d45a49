/* Stand-in for Play services' measurement log (not served): writes to the Android log. */
package com.google.android.gms.internal;

import android.util.Log;

final class zzcjj {
    private final zzcjl a = new zzcjl(Log.WARN);

    /** An app id as it may be logged. */
    static Object a(String appId) {
        return appId;
    }

    /** warning level */
    final zzcjl A() {
        return a;
    }
}
