/* Stand-in for Play services' Cast MediaUtils (not served). */
package com.google.android.gms.cast.framework.media;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

public final class MediaUtils {
    /** getImageUri(mediaInfo, index) */
    public static Uri b(MediaInfo info, int index) {
        MediaMetadata metadata = info == null ? null : info.d();
        if (metadata == null || index < 0 || index >= metadata.images.size()) {
            return null;
        }
        return metadata.images.get(index).a();
    }
}
