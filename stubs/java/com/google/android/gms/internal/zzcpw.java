/* Stand-in for Play services' Nearby status callback binder (not served). */
package com.google.android.gms.internal;

final class zzcpw extends zzew {
    private final zzcru a;

    zzcpw(zzcru target) {
        this.a = target;
    }
}
