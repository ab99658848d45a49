/* Stand-in for Play services' Drive request for the app folder (not served). */
package com.google.android.gms.internal;

final class zzbmg {
    private final int a;

    zzbmg(int a) {
        this.a = a;
    }
}
