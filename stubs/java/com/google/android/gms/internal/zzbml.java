/* Stand-in for Play services' Drive create-file request (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.google.android.gms.drive.zzc;
import com.google.android.gms.drive.zzo;

/**
 * Not Parcelable, unlike the request the service receives.
 */
final class zzbml {
    private final DriveId a;
    private final MetadataBundle b;
    private final zzc c;
    private final int d;
    private final zzo e;

    zzbml(DriveId a, MetadataBundle b, zzc c, int d, zzo e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
