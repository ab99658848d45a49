/*
 * Base for calls whose result type is Status itself: a(Status) returns the given status unchanged,
 * so no wrapper object is created.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzcru extends zzcrr {
    zzcru(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result a(Status status) {
        return status;
    }
}
