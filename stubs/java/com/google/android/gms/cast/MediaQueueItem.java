/* Stand-in for Play services' Cast MediaQueueItem (not served). */
package com.google.android.gms.cast;

public final class MediaQueueItem {
    private final MediaInfo a;
    private final int b;

    public MediaQueueItem(MediaInfo media, int itemId) {
        this.a = media;
        this.b = itemId;
    }

    /** getMedia */
    public final MediaInfo a() {
        return a;
    }

    /** getItemId */
    public final int b() {
        return b;
    }
}
