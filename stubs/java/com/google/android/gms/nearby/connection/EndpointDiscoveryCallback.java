/* Stand-in for Play services' Nearby EndpointDiscoveryCallback (not served). */
package com.google.android.gms.nearby.connection;

public abstract class EndpointDiscoveryCallback {
}
