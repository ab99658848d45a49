/* Stand-in for Play services' Nearby ConnectionLifecycleCallback (not served). */
package com.google.android.gms.nearby.connection;

public abstract class ConnectionLifecycleCallback {
}
