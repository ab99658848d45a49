/* Stand-in for Play services' Drive get-metadata request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;

final class zzbrg {
    private final DriveId a;
    private final boolean b;

    zzbrg(DriveId a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
