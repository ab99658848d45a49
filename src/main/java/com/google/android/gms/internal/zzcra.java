/*
 * Call object carrying a single timeout in milliseconds, which is handed together with the call
 * object itself to zzcov.a(this, long) when it runs.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcra extends zzcru {
    private long a;

    zzcra(zzcqw connections, GoogleApiClient client, long timeoutMillis) {
        super(client);
        this.a = timeoutMillis;
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, this.a);
    }
}
