/*
 * Carries only custom JSON, calling the player's k.a with the fixed arguments 0, -1L, null, -1 and
 * null ahead of it, under the player's j monitor.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzau extends RemoteMediaPlayer.zzb
{
    private RemoteMediaPlayer e;
    private GoogleApiClient b;
    private JSONObject d;

    zzau(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, JSONObject customData) {
        super(apiClient);
        this.e = player;
        this.b = client;
        this.d = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (this.e.j) {
            this.e.l.a(b);
            try {
                // Differs from zzav only in the fifth argument, -1 here against 1 there; the l.a
                // set and reset around it is identical.
                this.e.k.a(super.a, 0, -1L, null, -1, null, d);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                this.e.l.a(null);
            }
        }
    }
}
