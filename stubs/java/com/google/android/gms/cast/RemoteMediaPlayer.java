/* Stand-in for Play services' Cast RemoteMediaPlayer (not served): the media queue of a Cast receiver. There is no
   Cast device here, so no media status ever arrives. */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbeh;
import com.google.android.gms.internal.zzbei;

public class RemoteMediaPlayer {
    final Object j = new Object();
    final zzbeh k = new zzbeh();
    final zza l = new zza();
    private MediaStatus m;

    /** Index in the queue of the item with this id, or -1. */
    final int a(int itemId) {
        MediaStatus status = c();
        Integer index = status == null ? null : status.e(itemId);
        return index == null ? -1 : index.intValue();
    }

    /** getMediaStatus */
    public MediaStatus c() {
        return m;
    }

    /** onStatusUpdated */
    final void f() {
    }

    /** onMetadataUpdated */
    final void g() {
    }

    /** onQueueStatusUpdated */
    final void h() {
    }

    /** onPreloadStatusUpdated */
    final void i() {
    }

    public interface MediaChannelResult extends Result {
    }

    /** Sends the requests of one call through the client it is given. */
    static final class zza {
        private GoogleApiClient a;

        final void a(GoogleApiClient client) {
            this.a = client;
        }
    }

    abstract static class zzb {
        private final GoogleApiClient b;
        private MediaChannelResult c;
        protected final zzbei a = new zzbei() {
            @Override
            public void a(long requestId, int statusCode) {
                zzb.this.a((MediaChannelResult) zzb.this.a(new Status(statusCode)));
            }
        };

        zzb(GoogleApiClient client) {
            this.b = client;
        }

        protected abstract void a(zzbdp client);

        /** createFailedResult */
        public Result a(final Status status) {
            return new MediaChannelResult() {
                @Override
                public Status i_() {
                    return status;
                }
            };
        }

        /** setResult */
        public void a(MediaChannelResult result) {
            this.c = result;
        }
    }
}
