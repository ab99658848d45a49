/* Stand-in for Play services' DriveResourceClient implementation (not served). */
package com.google.android.gms.internal;

public class zzboz {
}
