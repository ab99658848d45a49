/* Stand-in for Play services' CastMediaOptions (not served). */
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {
    private final ImagePicker a;

    public CastMediaOptions(ImagePicker picker) {
        this.a = picker;
    }

    /** getImagePicker */
    public final ImagePicker d() {
        return a;
    }
}
