/*
 * Deprecated single-endpoint send: it turns the stored bytes into a Payload through Payload.a only
 * when run, then passes a one-element id array and true as the final flag, where zzcqy passes
 * false.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.Payload;

final class zzcri extends zzcru {
    private String a;
    private byte[] b;

    zzcri(zzcqw connections, GoogleApiClient client, String endpointId, byte[] payloadBytes) {
        super(client);
        this.a = endpointId;
        this.b = payloadBytes;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, new String[]{this.a}, Payload.a(this.b), true);
    }
}
