/*
 * Call object holding an endpoint id and a wrapped payload callback; running it passes itself, the
 * id and the zzci to zzcov.a, and its outcome is a plain Status.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrp extends zzcru {
    private String a;
    private com.google.android.gms.common.api.internal.zzci b;

    zzcrp(zzcqw connections, GoogleApiClient client, String endpointId,
            com.google.android.gms.common.api.internal.zzci listenerHolder) {
        super(client);
        this.a = endpointId;
        this.b = listenerHolder;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a, this.b);
    }
}
