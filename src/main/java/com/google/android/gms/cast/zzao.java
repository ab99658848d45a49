/*
 * Forwards an array of MediaQueueItem, two ints, a long and custom JSON to the player's k.a in the
 * order items, insertCount, insertIndex, playPosition, customData. It holds the player's j monitor
 * for the whole call and brackets it with l.a(client) and l.a(null).
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;

import org.json.JSONObject;

final class zzao extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer i;
    private GoogleApiClient b;
    private JSONObject h;
    private int e;
    private int f;
    private long g;
    private MediaQueueItem[] d;

    zzao(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, MediaQueueItem[] items, int insertCount,
            int insertIndex, long playPosition, JSONObject customData) {
        super(apiClient);
        this.i = player;
        this.b = client;
        this.d = items;
        this.e = insertCount;
        this.f = insertIndex;
        this.g = playPosition;
        this.h = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (i.j) {
            i.l.a(b);
            try {
                i.k.a(super.a, d, this.e, f, g, h);
            } catch (IllegalStateException e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                i.l.a(null);
            }
        }
    }

}
