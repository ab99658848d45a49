package unnamed;

import android.graphics.Bitmap;

/**
 * A media file in the gallery and file lists: its store id, display name, path and size text,
 * with the thumbnail and row state the adapters fill in.
 */
public class MediaItem2 {
    public long mediaId;
    public String title;
    public String path;
    public String info;
    public Bitmap thumbnail;
    public Bitmap overlay;
    public boolean thumbnailLoaded;
    public boolean infoLoaded;
    public boolean pinned;
    public int backgroundColor;

    public MediaItem2(long mediaId, String title, String path, String info) {
        this.mediaId = mediaId;
        this.title = title;
        this.path = path;
        this.info = info;
    }
}
