/*
 * Sends an array of int item ids with custom JSON to the player's k.a, holding the player's j
 * monitor for the duration.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzas extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer f;
    private GoogleApiClient b;
    private JSONObject e;
    private int[] d;

    zzas(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, int[] itemIds, JSONObject customData) {
        super(apiClient);
        this.f = player;
        this.b = client;
        this.d = itemIds;
        this.e = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (f.j) {
            // l receives the stored client, not the one given to the base constructor; the finally
            // block sets it back to null whether the call returned or threw.
            f.l.a(b);
            try {
                f.k.a(super.a, d, this.e);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                f.l.a(null);
            }
        }
    }

}
