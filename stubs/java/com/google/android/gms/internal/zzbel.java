/* Stand-in for Play services' Cast "no media session" exception (not served). */
package com.google.android.gms.internal;

public class zzbel extends Exception {
    public zzbel(String message) {
        super(message);
    }
}
