/* Stand-in for Play services' Cast SessionManager (not served): holds the current Cast session, if any. */
package com.google.android.gms.cast.framework;

public final class SessionManager {
    private CastSession a;

    /** getCurrentCastSession */
    public final CastSession b() {
        return a;
    }
}
