/* Stand-in for Play services' Nearby message listener binder (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.internal.zzci;

final class zzcpp extends zzew {
    private final zzci a;

    zzcpp(zzci target) {
        this.a = target;
    }
}
