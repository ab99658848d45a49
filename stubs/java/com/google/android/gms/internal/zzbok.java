/* Stand-in for Play services' DriveFolder implementation (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;

public final class zzbok implements DriveFolder {
    private final DriveId a;

    public zzbok(DriveId id) {
        this.a = id;
    }

    @Override
    public final DriveId a() {
        return a;
    }
}
