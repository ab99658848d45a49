/* Stand-in for Play services' Cast ImagePicker (not served): picks the first image of the metadata. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class ImagePicker {
    /** onPickImage */
    public WebImage a(MediaMetadata metadata, ImageHints hints) {
        return metadata == null || metadata.images.isEmpty() ? null : metadata.images.get(0);
    }
}
