/* Stand-in for Play services' Drive create-folder request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

final class zzbmn {
    private final DriveId a;
    private final MetadataBundle b;

    zzbmn(DriveId a, MetadataBundle b) {
        this.a = a;
        this.b = b;
    }
}
