/* Stand-in for Play services' Cast UIController (not served): a view controller that follows a Cast session. */
package com.google.android.gms.cast.framework.media.uicontroller;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class UIController {
    private RemoteMediaClient a;

    /** getRemoteMediaClient */
    protected final RemoteMediaClient a() {
        return a;
    }

    /** onSessionConnected */
    public void a(CastSession session) {
        this.a = session == null ? null : session.getRemoteMediaClient();
    }

    /** onSessionEnded */
    public void b() {
        this.a = null;
    }

    /** onMediaStatusUpdated */
    public void c() {
    }

    /** onSendingRemoteMediaRequest */
    public void d() {
    }
}
