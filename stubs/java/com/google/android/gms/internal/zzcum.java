/* Stand-in for Play services' Nearby start-discovery request (not served). */
package com.google.android.gms.internal;

import android.os.IBinder;

import com.google.android.gms.nearby.connection.DiscoveryOptions;

/**
 * Not Parcelable, unlike the request the service receives.
 */
final class zzcum {
    private final IBinder a;
    private final IBinder b;
    private final String c;
    private final long d;
    private final DiscoveryOptions e;
    private final IBinder f;

    zzcum(IBinder a, IBinder b, String c, long d, DiscoveryOptions e, IBinder f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
