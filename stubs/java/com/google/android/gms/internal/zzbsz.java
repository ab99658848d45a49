/* Stand-in for Play services' Drive open-contents request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;

final class zzbsz {
    private final DriveId a;
    private final int b;
    private final int c;

    zzbsz(DriveId a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
