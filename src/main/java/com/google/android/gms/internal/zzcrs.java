/*
 * Base for calls whose result is a StartAdvertisingResult: a(Status) wraps the status in a zzcrt.
 * Both zzcrd and zzcrk extend it.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzcrs extends zzcrr {
    zzcrs(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result a(Status status) {
        return new zzcrt(this, status);
    }
}
