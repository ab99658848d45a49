/*
 * StartAdvertisingResult that carries only a Status: i_() returns the stored status, and b()
 * always returns null, so the status is the only information it gives.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.Connections;

final class zzcrt implements Connections.StartAdvertisingResult {
    private Status a;

    zzcrt(zzcrs advertisingCall, Status status) {
        this.a = status;
    }

    @Override
    public final String b() {
        return null;
    }

    @Override
    public final Status i_() {
        return this.a;
    }
}
