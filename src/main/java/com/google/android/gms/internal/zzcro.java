/*
 * Call object holding a name, an endpoint id and a wrapped lifecycle callback, which are passed in
 * that order, together with itself, to zzcov.a when it runs; its result is a plain Status through
 * zzcru.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcro extends zzcru {
    private String a;
    private String b;
    private com.google.android.gms.common.api.internal.zzci d;

    zzcro(zzcqw connections, GoogleApiClient client, String name, String endpointId,
            com.google.android.gms.common.api.internal.zzci listenerHolder) {
        super(client);
        this.a = name;
        this.b = endpointId;
        this.d = listenerHolder;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a, this.b, this.d);
    }
}
