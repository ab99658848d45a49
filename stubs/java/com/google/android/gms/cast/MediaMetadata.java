/* Stand-in for Play services' Cast MediaMetadata (not served): string values by key, and images. */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public final class MediaMetadata {
    private final Bundle c = new Bundle();
    public final List<WebImage> images = new ArrayList<WebImage>();

    /** containsKey */
    public final boolean a(String key) {
        return c.containsKey(key);
    }

    /** getString */
    public final String b(String key) {
        return c.getString(key);
    }
}
