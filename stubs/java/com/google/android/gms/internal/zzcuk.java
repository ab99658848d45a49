/* Stand-in for Play services' Nearby start-advertising request (not served). */
package com.google.android.gms.internal;

import android.os.IBinder;

import com.google.android.gms.nearby.connection.AdvertisingOptions;

/**
 * Not Parcelable, unlike the request the service receives.
 */
final class zzcuk {
    private final IBinder a;
    private final IBinder b;
    private final String c;
    private final String d;
    private final long e;
    private final AdvertisingOptions f;
    private final IBinder g;

    zzcuk(IBinder a, IBinder b, String c, String d, long e, AdvertisingOptions f, IBinder g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
