package unnamed;

import android.media.MediaFormat;

/**
 * A track the MP4 muxer has added: its format and the id the muxer gave it.
 */
public class TrackInfo {
    public MediaFormat format;
    public int trackId;
}
