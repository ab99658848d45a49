/*
 * Stateless call object whose run step calls e() on the service cast to zzcov; its result is the
 * bare Status.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrl extends zzcru {
    zzcrl(zzcqw connections, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).e();
    }
}
