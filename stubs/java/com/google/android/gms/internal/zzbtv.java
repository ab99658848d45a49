/* Stand-in for Play services' Drive update-metadata request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

final class zzbtv {
    private final DriveId a;
    private final MetadataBundle b;

    zzbtv(DriveId a, MetadataBundle b) {
        this.a = a;
        this.b = b;
    }
}
