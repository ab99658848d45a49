/* Stand-in for Play services' Nearby connection request listener binder (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.internal.zzci;

final class zzcpe extends zzew {
    private final zzci a;

    zzcpe(zzci target) {
        this.a = target;
    }
}
