/* Stand-in for Play services' Cast MediaInfo (not served): a media item with its metadata and tracks. */
package com.google.android.gms.cast;

import java.util.List;

public final class MediaInfo {
    private final MediaMetadata a;
    private final List<MediaTrack> b;

    public MediaInfo(MediaMetadata metadata, List<MediaTrack> tracks) {
        this.a = metadata;
        this.b = tracks;
    }

    /** getMetadata */
    public final MediaMetadata d() {
        return a;
    }

    /** getMediaTracks */
    public final List<MediaTrack> f() {
        return b;
    }
}
