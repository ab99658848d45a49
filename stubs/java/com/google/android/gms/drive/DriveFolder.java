/* Stand-in for Play services' Drive DriveFolder (not served). */
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
}
