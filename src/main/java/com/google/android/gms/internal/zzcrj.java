/*
 * Deprecated multi-endpoint counterpart of zzcri: at run time it copies the id list into an array,
 * builds a Payload from the bytes through Payload.a, and passes true as the last flag where zzcqz
 * passes false.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.Payload;

import java.util.List;

final class zzcrj extends zzcru {
    private List<String> a;
    private byte[] b;

    zzcrj(zzcqw connections, GoogleApiClient client, List<String> endpointIds, byte[] payloadBytes) {
        super(client);
        this.a = endpointIds;
        this.b = payloadBytes;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, (String[])this.a.toArray(new String[0]), Payload.a(this.b), true);
    }
}
