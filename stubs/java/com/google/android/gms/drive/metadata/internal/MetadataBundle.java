/* Stand-in for Play services' Drive MetadataBundle (not served). */
package com.google.android.gms.drive.metadata.internal;

import android.content.Context;

public final class MetadataBundle {
    private Context a;

    /** setContext */
    public final void a(Context context) {
        this.a = context;
    }
}
