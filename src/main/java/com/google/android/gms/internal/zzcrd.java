/*
 * Advertising call for the deprecated start-advertising overload: it does not call a zzcov method
 * but goes through gmsClient.x(), cast to zzcso, and passes one zzcuk built from the stored name,
 * timeout and wrapped listener.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.Strategy;

final class zzcrd extends zzcrs {
    private String a;
    private long b;
    private com.google.android.gms.common.api.internal.zzci d;

    zzcrd(zzcqw connections, GoogleApiClient client, String name, long timeoutMillis, com.google.android.gms.common.api.internal.zzci listenerHolder) {
        super(client);
        this.a = name;
        this.b = timeoutMillis;
        this.d = listenerHolder;
    }

    @Override
    public final void a(Api.zzb service) {
        com.google.android.gms.common.internal.zzd gmsClient = (zzcov) service;
        String name = this.a;
        long timeout = this.b;
        com.google.android.gms.common.api.internal.zzci listenerHolder = this.d;
        // The caller supplies no options here, so a builder set to Strategy.a provides them; for
        // the same reason, the service id passed below is a fixed string. The call itself is
        // wrapped in zzcpy, whereas zzcre, zzcrf and zzcrg use zzcpw.
        AdvertisingOptions options = new AdvertisingOptions.Builder().a(Strategy.a).a();
        ((zzcso)gmsClient.x()).a(new zzcuk(
                new zzcpy(this).asBinder(),
                new zzcpe(listenerHolder).asBinder(),
                name,
                "__LEGACY_SERVICE_ID__",
                timeout,
                options,
                null));
    }
}
