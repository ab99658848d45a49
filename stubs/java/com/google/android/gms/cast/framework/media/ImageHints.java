/* Stand-in for Play services' Cast ImageHints (not served): the wanted image size. */
package com.google.android.gms.cast.framework.media;

public final class ImageHints {
    private final int a;
    private final int b;

    public ImageHints(int width, int height) {
        this.a = width;
        this.b = height;
    }
}
