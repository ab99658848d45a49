/*
 * Sends one int item id and custom JSON to the player's k.a, under the player's j monitor with l.a
 * set to the stored client for the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzax extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer f;
    private GoogleApiClient  b;
    private JSONObject e;
    private int d;

    zzax(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, int itemId, JSONObject customData) {
        super(apiClient);
        this.f = player;
        this.b = client;
        this.d = itemId;
        this.e = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (f.j) {
            f.l.a(b);
            try {
                // The id is boxed with Integer.valueOf into the sixth argument, the slot zzau and
                // zzav fill with null, while the leading 0, -1L, null and 0 are fixed.
                f.k.a(super.a, 0, -1L, null, 0, Integer.valueOf(d), this.e);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                f.l.a(null);
            }
        }
    }

}
