/*
 * Call object for sending one Payload to several endpoints; it keeps the caller's list itself, so
 * changes made to that list before the call runs are seen.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.Payload;

import java.util.List;

final class zzcqz extends zzcru {
    private List<String> a;
    private Payload b;

    zzcqz(zzcqw connections, GoogleApiClient client, List<String> endpointIds, Payload payload) {
        super(client);
        this.a = endpointIds;
        this.b = payload;
    }

    /**
     * The list is copied into a String array only at run time, and an empty list gives a
     * zero-length array; false is passed as the last flag.
     */
    @Override
    public final void a(Api.zzb service) {
        ((zzcov) service).a(this, (String[])this.a.toArray(new String[0]), this.b, false);
    }
}
