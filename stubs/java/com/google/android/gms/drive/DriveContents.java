/* Stand-in for Play services' Drive DriveContents (not served). */
package com.google.android.gms.drive;

public interface DriveContents {
    /** getDriveId */
    DriveId a();

    /** The contents behind this handle. */
    zzc f();

    /** Marks the contents closed. */
    void g();
}
