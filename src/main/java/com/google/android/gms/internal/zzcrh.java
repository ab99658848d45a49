/*
 * Call object that holds one endpoint id and passes it, together with itself, to zzcov.a(this,
 * String); zzcrq has the same shape but other callers.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrh extends zzcru {
    private String a;

    zzcrh(zzcqw connections, GoogleApiClient client, String endpointId) {
        super(client);
        this.a = endpointId;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a);
    }
}
