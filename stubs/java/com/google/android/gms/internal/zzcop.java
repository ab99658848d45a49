/* Stand-in for Play services' Nearby accept-connection request (not served). */
package com.google.android.gms.internal;

import android.os.IBinder;

final class zzcop {
    private final IBinder a;
    private final IBinder b;
    private final String c;
    private final byte[] d;
    private final IBinder e;

    zzcop(IBinder a, IBinder b, String c, byte[] d, IBinder e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
