/* Stand-in for Play services' Drive close-contents request (not served). */
package com.google.android.gms.internal;

final class zzbmd {
    private final int a;
    private final boolean b;

    zzbmd(int a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
