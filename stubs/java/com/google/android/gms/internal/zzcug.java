/* Stand-in for Play services' Nearby connection request (not served). */
package com.google.android.gms.internal;

import android.os.IBinder;

/**
 * Not Parcelable, unlike the request the service receives.
 */
final class zzcug {
    private final IBinder a;
    private final IBinder b;
    private final IBinder c;
    private final String d;
    private final String e;
    private final byte[] f;
    private final IBinder g;

    zzcug(IBinder a, IBinder b, IBinder c, String d, String e, byte[] f, IBinder g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
