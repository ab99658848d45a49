/* Stand-in for Play services' Cast RemoteMediaClient (not served): the media state of a Cast receiver, with its
   progress listeners. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import java.util.HashMap;
import java.util.Map;

public class RemoteMediaClient {
    private final Map<ProgressListener, Long> a = new HashMap<ProgressListener, Long>();
    private MediaStatus b;
    private int c;
    private long d;
    private long e;

    /** addProgressListener */
    public boolean a(ProgressListener listener, long periodMillis) {
        // The listener is kept but never called back, unlike Play services, which reports progress
        // to it on a timer.
        a.put(listener, Long.valueOf(periodMillis));
        return true;
    }

    /** removeProgressListener */
    public void a(ProgressListener listener) {
        a.remove(listener);
    }

    /** getApproximateStreamPosition */
    public long f() {
        return d;
    }

    /** getStreamDuration */
    public long g() {
        return e;
    }

    /** getMediaStatus */
    public MediaStatus h() {
        return b;
    }

    /** getMediaInfo */
    public MediaInfo i() {
        return b == null ? null : b.e();
    }

    /** isLiveStream */
    public boolean l() {
        // Live here means a negative duration, while Play services reads the stream type.
        return e < 0;
    }

    /** isPlaying */
    public boolean m() {
        return c == 2;
    }

    /** isPaused */
    public boolean n() {
        return c == 3;
    }

    /** isBuffering */
    public boolean o() {
        return c == 4;
    }

    /** isLoadingNextItem */
    public boolean p() {
        return c == 5;
    }

    /** getCurrentItem */
    public MediaQueueItem s() {
        return b == null ? null : b.b(b.e(b.k()) == null ? -1 : b.e(b.k()).intValue());
    }

    /** hasMediaSession */
    public boolean u() {
        return b != null;
    }

    /** isPlayingAd */
    public boolean v() {
        return false;
    }

    public interface ProgressListener {
        /** onProgressUpdated */
        void a(long progressMillis, long durationMillis);
    }
}
