/* Stand-in for Play services' WebImage (not served): an image at a URL. */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri a;

    public WebImage(Uri url) {
        this.a = url;
    }

    /** getUrl */
    public final Uri a() {
        return a;
    }
}
