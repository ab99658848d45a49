/* Stand-in for Play services' Drive DriveResource (not served). */
package com.google.android.gms.drive;

public interface DriveResource {
    /** getDriveId */
    DriveId a();
}
