/*
 * Sends one MediaQueueItem with an index, a long position and custom JSON to the player's k.a,
 * guarded by the player's j monitor and bracketed by l.a(client) and l.a(null).
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzaq extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer h;
    private GoogleApiClient b;
    private JSONObject g;
    private MediaQueueItem d;
    private int e;
    private long f;

    zzaq(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, MediaQueueItem item, int insertIndex,
            long playPosition, JSONObject customData) {
        super(apiClient);
        this.h = player;
        this.b = client;
        this.d = item;
        this.e = insertIndex;
        this.f = playPosition;
        this.g = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (h.j) {
            h.l.a(b);
            try {
                // The single item is wrapped in a one-element array and fixed 0, 0 sit between the
                // index and the position; for example index 2 and position 5000 become (items, 2,
                // 0, 0, 5000, customData).
                h.k.a(super.a, new MediaQueueItem[] { this.d }, this.e, 0, 0, f, g);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                h.l.a(null);
            }
        }
    }

}
