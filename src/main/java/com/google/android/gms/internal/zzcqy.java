/*
 * Call object for sending a Payload to one endpoint: when run, it casts the service to zzcov and
 * passes itself, the id wrapped in a one-element array, the payload and false.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.Payload;

final class zzcqy extends zzcru {
    private String a;
    private Payload b;

    zzcqy(zzcqw connections, GoogleApiClient client, String endpointId, Payload payload) {
        super(client);
        this.a = endpointId;
        this.b = payload;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, new String[]{this.a}, this.b, false);
    }
}
