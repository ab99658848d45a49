/* Stand-in for Play services' CastSession (not served): a session with a Cast device, with its listeners. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class CastSession {
    private final List<Cast.Listener> a = new ArrayList<Cast.Listener>();
    private RemoteMediaClient b;
    private boolean c;
    private boolean d;

    /** addCastListener */
    public void a(Cast.Listener listener) {
        a.add(listener);
    }

    /** removeCastListener */
    public void b(Cast.Listener listener) {
        a.remove(listener);
    }

    /** isMute */
    public boolean j() {
        return d;
    }

    /** isConnected */
    public boolean p() {
        return c;
    }

    /** getRemoteMediaClient */
    public RemoteMediaClient getRemoteMediaClient() {
        return b;
    }
}
