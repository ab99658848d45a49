/*
 * Stateless call object that calls z() on the zzcov service; the deprecated c(client, endpointId)
 * also reaches it, through b(client).
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrn extends zzcru {
    zzcrn(zzcqw connections, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).z();
    }
}
