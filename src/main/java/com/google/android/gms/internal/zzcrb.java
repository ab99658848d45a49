/*
 * Call object holding one endpoint id; when run, it passes only the id to zzcov.a, without the
 * call object itself.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrb extends zzcru {
    private String a;

    zzcrb(zzcqw connections, GoogleApiClient client, String endpointId) {
        super(client);
        this.a = endpointId;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this.a);
    }
}
