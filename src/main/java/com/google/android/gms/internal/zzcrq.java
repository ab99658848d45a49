/*
 * Call object for one endpoint id, which is passed together with itself to zzcov.a(this, String);
 * it has the same shape as zzcrh.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrq extends zzcru {
    private String a;

    zzcrq(zzcqw connections, GoogleApiClient client, String endpointId) {
        super(client);
        this.a = endpointId;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a);
    }
}
