/* Stand-in for Play services' Nearby PayloadCallback (not served). */
package com.google.android.gms.nearby.connection;

public abstract class PayloadCallback {
}
