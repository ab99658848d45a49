/* Stand-in for Play services' CastOptions (not served). */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public final class CastOptions {
    private CastMediaOptions a;

    /** getCastMediaOptions */
    public final CastMediaOptions f() {
        return a;
    }
}
