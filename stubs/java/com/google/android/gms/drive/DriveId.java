/* Stand-in for Play services' Drive DriveId (not served). */
package com.google.android.gms.drive;

public final class DriveId {
    private final String a;

    public DriveId(String resourceId) {
        this.a = resourceId;
    }
}
