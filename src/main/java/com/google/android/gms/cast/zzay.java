/*
 * Sends one queue item id to the player's k.a, but first asks the player's a for the item's
 * position and skips the remote call when that returns -1. Otherwise the id is wrapped in a
 * one-element int array and sent with the custom JSON.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzay extends RemoteMediaPlayer.zzb
{

    private RemoteMediaPlayer f;
    private GoogleApiClient  d;
    private JSONObject e;
    private int b;

    /**
     * Unlike the other requests, itemId comes before client in this constructor's parameters.
     */
    zzay(RemoteMediaPlayer player, GoogleApiClient apiClient, int itemId, GoogleApiClient client, JSONObject customData) {
        super(apiClient);
        this.f = player;
        this.d = client;
        this.b = itemId;
        this.e = customData;
    }
    
    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (f.j) {
            if (f.a(b) == -1) {
                // condition(not an exception) when trying to remove an item not in the Queue
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(0)));
            } else {
                // l is touched only in this branch, so the early result above leaves it as it was.
                f.l.a(d);
                try {
                    f.k.a(super.a, new int[] {b}, this.e);
                } catch (IllegalStateException | zzbel e) {
                    super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
                } finally {
                    f.l.a(null);
                }
            }
        }

    }

}
