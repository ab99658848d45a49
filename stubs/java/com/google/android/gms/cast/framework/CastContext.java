/* Stand-in for Play services' CastContext (not served): the app's one Cast context. There is no Cast device
   here, so its session manager never holds a session. */
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext a;
    private final CastOptions b = new CastOptions();
    private final SessionManager c = new SessionManager();

    /** getSharedInstance */
    public static synchronized CastContext a(Context context) {
        if (a == null) {
            a = new CastContext();
        }
        return a;
    }

    /** The shared instance, or null when it can't be had. */
    public static CastContext b(Context context) {
        return a(context);
    }

    /** getCastOptions */
    public final CastOptions a() {
        return b;
    }

    /** getSessionManager */
    public final SessionManager b() {
        return c;
    }
}
