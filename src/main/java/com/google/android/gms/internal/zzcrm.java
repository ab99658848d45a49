/*
 * Discovery call for the current API: it stores the service id, the wrapped discovery callback and
 * the options, then passes them with itself to zzcov.a. By contrast, zzcre builds a zzcum and
 * supplies fixed options.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.DiscoveryOptions;

final class zzcrm extends zzcru {
    private String a;
    private com.google.android.gms.common.api.internal.zzci b;
    private DiscoveryOptions d;

    zzcrm(zzcqw connections, GoogleApiClient client, String serviceId,
            com.google.android.gms.common.api.internal.zzci listenerHolder, DiscoveryOptions options) {
        super(client);
        this.a = serviceId;
        this.b = listenerHolder;
        this.d = options;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a, this.b, this.d);
    }
}
