/* Stand-in for Play services' Nearby advertising result callback binder (not served). */
package com.google.android.gms.internal;

final class zzcpy extends zzew {
    private final zzcrs a;

    zzcpy(zzcrs target) {
        this.a = target;
    }
}
