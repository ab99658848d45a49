/* Stand-in for Play services' Nearby AppMetadata (not served). */
package com.google.android.gms.nearby.connection;

public abstract class AppMetadata {
}
