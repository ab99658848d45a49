/* Stand-in for Play services' Drive commit-contents request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.google.android.gms.drive.zzr;

/**
 * Not Parcelable, unlike the request the service receives.
 */
final class zzbmb {
    private final DriveId a;
    private final MetadataBundle b;
    private final int c;
    private final boolean d;
    private final zzr e;

    zzbmb(DriveId a, MetadataBundle b, int c, boolean d, zzr e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
