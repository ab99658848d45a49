/*
 * Sends one queue item id with a long play position and custom JSON to the player's k.a after
 * checking the item through the player's a. A -1 from that check ends the request with a Status of
 * code 0 and no call; otherwise l.a holds the stored client for the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzaz extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer g;
    private GoogleApiClient  d;
    private JSONObject f;
    private int b;
    private long e;

    zzaz(RemoteMediaPlayer player, GoogleApiClient apiClient, int itemId, GoogleApiClient client, long playPosition, JSONObject customData) {
        super(apiClient);
        this.g = player;
        this.d = client;
        this.b = itemId;
        this.e = playPosition;
        this.f = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (g.j) {
            if (g.a(b) == -1) {
                // condition(not an exception) when the item is not in the Queue
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(0)));
            } else {
                g.l.a(d);
                try {
                    // The item id fills the second argument and the position the third, where zzau
                    // and zzav pass 0 and -1L.
                    g.k.a(super.a, b, this.e, null, 0, null, f);
                } catch (IllegalStateException | zzbel e) {
                    super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
                } finally {
                    g.l.a(null);
                }
            }
        }
    }

}
