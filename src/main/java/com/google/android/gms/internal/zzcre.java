/*
 * Discovery call for the deprecated overload with a timeout. It builds a zzcum from a zzcpw binder
 * of this call, a null slot, the service id, the timeout, fixed options and a zzcpm binder around
 * the listener, and passes it to the zzcso from x().
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.Strategy;

final class zzcre extends zzcru {
    private String a;
    private long b;
    private com.google.android.gms.common.api.internal.zzci d;

    zzcre(zzcqw connections, GoogleApiClient client, String serviceId, long timeoutMillis, com.google.android.gms.common.api.internal.zzci listenerHolder) {
        super(client);
        this.a = serviceId;
        this.b = timeoutMillis;
        this.d = listenerHolder;
    }

    @Override
    public final void a(Api.zzb service) {
        com.google.android.gms.common.internal.zzd gmsClient = (zzcov) service;
        String serviceId = this.a;
        long timeout = this.b;
        com.google.android.gms.common.api.internal.zzci listenerHolder = this.d;
        // Discovery options come from a builder set to Strategy.a, since the deprecated caller
        // supplies none; zzcrm instead receives the caller's own options.
        DiscoveryOptions options = new DiscoveryOptions.Builder().a(Strategy.a).a();
        ((zzcso)gmsClient.x()).a(new zzcum(
                new zzcpw(this).asBinder(),
                null,
                serviceId,
                timeout,
                options,
                new zzcpm(listenerHolder).asBinder()));
    }
}
