/*
 * Advertising call for the current API: it extends zzcrs, so its result is a zzcrt carrying the
 * status. When run, it hands itself, the name, the service id, the wrapped lifecycle callback and
 * the caller's options to zzcov.a.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.AdvertisingOptions;

final class zzcrk extends zzcrs {
    private String a;
    private String b;
    private com.google.android.gms.common.api.internal.zzci d;
    private AdvertisingOptions e;

    zzcrk(zzcqw connections, GoogleApiClient client, String name, String serviceId,
            com.google.android.gms.common.api.internal.zzci listenerHolder, AdvertisingOptions options) {
        super(client);
        this.a = name;
        this.b = serviceId;
        this.d = listenerHolder;
        this.e = options;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a, this.b, this.d, this.e);
    }
}
