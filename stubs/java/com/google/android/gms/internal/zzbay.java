/* Stand-in for Play services' Cast image loader callback (not served). */
package com.google.android.gms.internal;

import android.graphics.Bitmap;

interface zzbay {
    /** onImageLoaded */
    void a(Bitmap bitmap);
}
