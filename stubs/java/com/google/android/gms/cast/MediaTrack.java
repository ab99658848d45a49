/* Stand-in for Play services' Cast MediaTrack (not served). */
package com.google.android.gms.cast;

public final class MediaTrack {
    private final int a;

    public MediaTrack(int type) {
        this.a = type;
    }

    /** getType: 1 text, 2 audio, 3 video */
    public final int b() {
        return a;
    }
}
