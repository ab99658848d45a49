/* Stand-in for Play services' Nearby endpoint discovery listener binder (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.internal.zzci;

final class zzcpm extends zzew {
    private final zzci a;

    zzcpm(zzci target) {
        this.a = target;
    }
}
