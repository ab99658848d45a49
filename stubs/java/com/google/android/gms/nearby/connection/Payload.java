/* Stand-in for Play services' Nearby Payload (not served): bytes sent to an endpoint. */
package com.google.android.gms.nearby.connection;

public final class Payload {
    private final byte[] a;

    private Payload(byte[] bytes) {
        this.a = bytes;
    }

    /** fromBytes */
    public static Payload a(byte[] bytes) {
        return new Payload(bytes);
    }
}
