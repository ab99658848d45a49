/*
 * Common base of every call object here: it passes the Nearby.a value and the client to zzm, with
 * zzcov as the service type.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.nearby.Nearby;

abstract class zzcrr<R extends Result> extends com.google.android.gms.common.api.internal.zzm<R, zzcov> {
    public zzcrr(GoogleApiClient client) {
        super(Nearby.a, client);
    }
}
