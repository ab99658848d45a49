/*
 * Call for the deprecated overload that sends bytes along with a connection: it packs the call,
 * the message listener and the response callback into three binders and gives them, with the name,
 * endpoint id and bytes, to one zzcug passed to the zzcso from x().
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzcrf extends zzcru {
    private String a;
    private String b;
    private byte[] d;
    /**
     * e holds the response-callback wrapper and f holds the message-listener wrapper; the order of
     * the two zzci constructor arguments decides which is which.
     */
    private com.google.android.gms.common.api.internal.zzci e;
    private com.google.android.gms.common.api.internal.zzci f;

    zzcrf(zzcqw connections, GoogleApiClient client, String name, String endpointId, byte[] payloadBytes,
            com.google.android.gms.common.api.internal.zzci responseCallbackHolder,
            com.google.android.gms.common.api.internal.zzci messageListenerHolder) {
        super(client);
        this.a = name;
        this.b = endpointId;
        this.d = payloadBytes;
        this.e = responseCallbackHolder;
        this.f = messageListenerHolder;
    }

    @Override
    public final void a(Api.zzb service) {
        com.google.android.gms.common.internal.zzd gmsClient = (zzcov) service;
        String name = this.a;
        String endpointId = this.b;
        byte[] payloadBytes = this.d;
        com.google.android.gms.common.api.internal.zzci responseCallbackHolder = this.e;
        com.google.android.gms.common.api.internal.zzci messageListenerHolder = this.f;
        // The binders go into zzcug in a fixed order: the call, then the message listener through
        // zzcpp, then the response callback through zzcpg. Swapping e and f would wrap each
        // listener in the wrong type.
        zzcug connectionRequest = new zzcug(
                new zzcpw(this).asBinder(),
                new zzcpp(messageListenerHolder).asBinder(),
                new zzcpg(responseCallbackHolder).asBinder(),
                name,
                endpointId,
                payloadBytes,
                null);
        ((zzcso)gmsClient.x()).a(connectionRequest);
    }
}
