/*
 * Hands an array of MediaQueueItem and custom JSON to the player's k.a under the player's j
 * monitor, with the stored client passed to l.a before the call and null after.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzar extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer f;
    private GoogleApiClient b;
    private JSONObject e;
    private MediaQueueItem[] d;

    zzar(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, MediaQueueItem[] items, JSONObject customData) {
        super(apiClient);
        this.f = player;
        this.b = client;
        this.d = items;
        this.e = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (f.j) {
            f.l.a(b);
            try {
                // The items go in the fourth argument, preceded by fixed 0 and -1L and followed by
                // 0 and null; zzau and zzav use this same layout with null items.
                f.k.a(super.a, 0, -1L, d, 0, null, this.e);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                f.l.a(null);
            }
        }
    }

}
