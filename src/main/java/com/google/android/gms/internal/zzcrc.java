/*
 * Call object with no state: running it calls A() on the service cast to zzcov, and its result is
 * the plain Status.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrc extends zzcru {
    zzcrc(zzcqw connections, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).A();
    }
}
