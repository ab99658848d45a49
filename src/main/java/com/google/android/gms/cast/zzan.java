/*
 * Passes a TextTrackStyle to the player's k.a along with the base class's a field, under the lock
 * on the player's j.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

final class zzan extends RemoteMediaPlayer.zzb
{
    private RemoteMediaPlayer e;
    private GoogleApiClient b;
    private TextTrackStyle d;

    /**
     * apiClient goes to the base constructor while client is kept for l.a, so the two may differ.
     */
    zzan(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, TextTrackStyle style) {
        super(apiClient);
        this.e = player;
        this.b = client;
        this.d = style;
    }

    @Override
    protected final void a(zzbdp zzbdp) {
        synchronized (this.e.j) {
            this.e.l.a(b);
            try {
                this.e.k.a(super.a, d);
            } catch (IllegalStateException | zzbel e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                // Sits in finally, so l.a(null) runs even after the catch has reported code 2100.
                this.e.l.a(null);
            }
        }
    }
}
