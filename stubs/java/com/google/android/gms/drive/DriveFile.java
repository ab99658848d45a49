/* Stand-in for Play services' Drive DriveFile (not served). */
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
}
