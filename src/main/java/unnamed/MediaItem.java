/*
 * Holds one listed file: its display name, its MediaStore id (0 until looked up), whether a
 * thumbnail lookup has started, and the cached thumbnail.
 */
package unnamed;

import android.graphics.Bitmap;

public class MediaItem {
   public long id;
    public String displayName;
    public boolean loaded;
    Bitmap thumbnail;

    MediaItem(long  id, String displayName)
    {
        this.id = id;
        this.displayName = displayName;
        this.loaded = false;
        this.thumbnail = null;
    }

    @Override
    public String toString()
    {
        return String.format("(ImageVideoMedia id:%d, display_name:%s, isLoaded:%s, thumbnail:%s)", id, displayName, loaded, thumbnail);
    }
}
