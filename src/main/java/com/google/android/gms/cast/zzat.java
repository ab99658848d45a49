/*
 * Passes an array of int item ids, one int index and custom JSON to the player's k.a inside the
 * player's j monitor.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzat extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer g;
    private GoogleApiClient b;
    private JSONObject f;
    private int[] d;
    private int e;

    zzat(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, int[] itemIds, int index, JSONObject customData) {
        super(apiClient);
        this.g = player;
        this.b = client;
        this.d = itemIds;
        this.e = index;
        this.f = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (g.j) {
            g.l.a(b);
            try {
                // A failure here as IllegalStateException or zzbel is reported as a Status with
                // code 2100; l is reset in finally either way.
                g.k.a(super.a, d, this.e, f);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                g.l.a(null);
            }
        }
    }

}
