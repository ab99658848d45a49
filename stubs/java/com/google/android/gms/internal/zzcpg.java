/* Stand-in for Play services' Nearby connection response callback binder (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.internal.zzci;

final class zzcpg extends zzew {
    private final zzci a;

    zzcpg(zzci target) {
        this.a = target;
    }
}
