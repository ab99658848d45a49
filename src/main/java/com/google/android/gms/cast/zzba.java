/*
 * Repositions one queue item by sending its id and the id of the item found at the target slot to
 * the player's k.a. Checks run first under the player's j monitor: an unknown id or unchanged
 * index ends with code 0, a negative newIndex with code 2001.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import java.util.Locale;

import org.json.JSONObject;

final class zzba extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer g;
    private GoogleApiClient  e;
    private JSONObject f;
    private int b;
    private int d;

    zzba(RemoteMediaPlayer player, GoogleApiClient apiClient,int itemId, int newIndex, GoogleApiClient client, JSONObject customData) {
        super(apiClient);
        this.g = player;
        this.e = client;
        this.b = itemId;
        this.d = newIndex;
        this.f = customData;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (g.j) {
            int previousIndex = g.a(this.b);
            // The not-found test comes first, so an unknown id with a negative newIndex still gets
            // code 0, not 2001.
            if (previousIndex == -1) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(0)));
                return;
            }

            if (d < 0) {
                // Locale.ROOT keeps the number in the message formatted the same under every
                // device locale.
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2001,
                        String.format(Locale.ROOT, "Invalid request: Invalid newIndex %d.", d))));
                return;
            }

            if (previousIndex == d) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(0)));
                return;
            }
            // Moving forward skips one slot because the item still sits before the target: from
            // index 1 to 3 looks up position 4, while from 3 to 1 looks up position 1.
            int itemIndex = d > previousIndex ? (d + 1 ): d;
            MediaQueueItem queueItem = g.c().b(itemIndex);
            // A null lookup gives beforeId 0; otherwise the found item's b() value is used.
            int beforeId = queueItem != null ? queueItem.b() : 0;

            g.l.a(this.e);
            try {
                g.k.a(super.a, new int[] {b}, beforeId, f);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                g.l.a(null);
            }
        }

    }

}
