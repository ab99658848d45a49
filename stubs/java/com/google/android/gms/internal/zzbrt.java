/* Stand-in for Play services' Drive trash request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;

final class zzbrt {
    private final DriveId a;

    zzbrt(DriveId a) {
        this.a = a;
    }
}
