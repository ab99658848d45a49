/*
 * Loads a MediaInfo: assembles a MediaLoadOptions from the autoplay flag, play position, track ids
 * and custom JSON, then passes the info and options to the player's k.a. All of this happens
 * inside the player's j monitor, after l.a has received the stored client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;

import org.json.JSONObject;

final class zzaw extends RemoteMediaPlayer.zzb
{
    private RemoteMediaPlayer i;
    private GoogleApiClient b;
    private boolean d;
    private long e;
    private long[] f;
    private JSONObject g;
    private MediaInfo h;

    zzaw(RemoteMediaPlayer player, GoogleApiClient apiClient, GoogleApiClient client, boolean autoplay, long playPosition, long[] trackIds,
            JSONObject customData, MediaInfo mediaInfo) {
        super(apiClient);
        this.i = player;
        this.b = client;
        this.d = autoplay;
        this.e = playPosition;
        this.f = trackIds;
        this.g = customData;
        this.h = mediaInfo;
    }

    @Override
    protected final void a(zzbdp zzbdp) {

        synchronized (this.i.j) {
            this.i.l.a(b);

            //MediaLoadOptions
            MediaLoadOptions options = new MediaLoadOptions.Builder().a(d)
                    .a(this.e)
                    .a(f)
                    .a(g)
                    .a();
            try {
                this.i.k.a(super.a, h, options);
            } catch (IllegalStateException e) {
                super.a((RemoteMediaPlayer.MediaChannelResult) super.a(new Status(2100)));
            } finally {
                this.i.l.a(null);
            }
        }
    }
}
