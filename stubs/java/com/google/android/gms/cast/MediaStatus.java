/* Stand-in for Play services' Cast MediaStatus (not served): the receiver's queue and current item. */
package com.google.android.gms.cast;

import java.util.List;

public final class MediaStatus {
    private final MediaInfo a;
    private final List<MediaQueueItem> b;
    private final int c;
    private final int d;

    public MediaStatus(MediaInfo media, List<MediaQueueItem> queue, int currentItemId, int repeatMode) {
        this.a = media;
        // The queue is kept as given, so a null one makes the queue methods throw, where Play
        // services holds an empty list.
        this.b = queue;
        this.c = currentItemId;
        this.d = repeatMode;
    }

    /** getQueueItem(index) */
    public final MediaQueueItem b(int index) {
        return index < 0 || index >= b.size() ? null : b.get(index);
    }

    /** getMediaInfo */
    public final MediaInfo e() {
        return a;
    }

    /** getIndexById */
    public final Integer e(int itemId) {
        for (int i = 0; i < b.size(); i++) {
            if (b.get(i).b() == itemId) {
                return Integer.valueOf(i);
            }
        }
        return null;
    }

    /** getCurrentItemId */
    public final int k() {
        return c;
    }

    /** getQueueRepeatMode */
    public final int n() {
        return d;
    }

    /** getQueueItemCount */
    public final int p() {
        return b.size();
    }
}
