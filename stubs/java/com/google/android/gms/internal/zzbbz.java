/* Stand-in for Play services' Cast mute-toggle listener (not served): refreshes the toggle when the volume changes. */
package com.google.android.gms.internal;

import com.google.android.gms.cast.Cast;

final class zzbbz extends Cast.Listener {
    private final zzbby a;

    zzbbz(zzbby controller) {
        this.a = controller;
    }

    @Override
    public final void b() {
        a.e();
    }
}
