/* Stand-in for Play services' Cast media control channel (not served): there is no Cast device here, so every
   request fails as not connected. */
package com.google.android.gms.internal;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;

import org.json.JSONObject;

public final class zzbeh {
    /**
     * Each method throws this unchecked exception at once, so zzbel is never thrown and no tracker
     * hears an outcome, unlike the Cast channel, which sends requests on.
     */
    private static IllegalStateException b() {
        return new IllegalStateException("No Cast device is connected");
    }

    /** setActiveMediaTracks */
    public final void a(zzbei tracker, long[] trackIds) throws zzbel {
        throw b();
    }

    /** setTextTrackStyle */
    public final void a(zzbei tracker, TextTrackStyle style) throws zzbel {
        throw b();
    }

    /** queueLoad */
    public final void a(zzbei tracker, MediaQueueItem[] items, int startIndex, int repeatMode, long position, JSONObject customData) {
        throw b();
    }

    /** queueInsert */
    public final void a(zzbei tracker, MediaQueueItem[] items, int insertBeforeId, int currentItemIndex, int currentItemId,
            long position, JSONObject customData) throws zzbel {
        throw b();
    }

    /** queueUpdate */
    public final void a(zzbei tracker, int currentItemId, long position, MediaQueueItem[] items, int jump, Integer repeatMode,
            JSONObject customData) throws zzbel {
        throw b();
    }

    /** queueRemove */
    public final void a(zzbei tracker, int[] itemIds, JSONObject customData) throws zzbel {
        throw b();
    }

    /** queueReorder */
    public final void a(zzbei tracker, int[] itemIds, int insertBeforeId, JSONObject customData) throws zzbel {
        throw b();
    }

    /** load */
    public final void a(zzbei tracker, MediaInfo media, MediaLoadOptions options) {
        throw b();
    }
}
