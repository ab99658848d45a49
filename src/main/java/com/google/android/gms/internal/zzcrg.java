/*
 * Call object for the deprecated overload taking an endpoint id, bytes and a message listener. It
 * builds a zzcop from a zzcpw binder of this call, a zzcpp binder over the listener, the id and
 * the bytes, then passes it to the zzcso obtained from x().
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrg extends zzcru {
    private String a;
    private byte[] b;
    private com.google.android.gms.common.api.internal.zzci d;

    zzcrg(zzcqw connections, GoogleApiClient client, String endpointId, byte[] payloadBytes,
            com.google.android.gms.common.api.internal.zzci listenerHolder) {
        super(client);
        this.a = endpointId;
        this.b = payloadBytes;
        this.d = listenerHolder;
    }

    @Override
    public final void a(Api.zzb service) {
        com.google.android.gms.common.internal.zzd gmsClient = (zzcov) service;
        String endpointId = this.a;
        byte[] payloadBytes = this.b;
        // The listener goes through zzcpp, the same wrapper zzcrf uses for its message listener.
        com.google.android.gms.common.api.internal.zzci listenerHolder = this.d;
        ((zzcso)gmsClient.x()).a(new zzcop(
                new zzcpw(this).asBinder(),
                new zzcpp(listenerHolder).asBinder(),
                endpointId,
                payloadBytes,
                null));
    }
}
