/* Stand-in for Play services' Nearby Strategy (not served). */
package com.google.android.gms.nearby.connection;

public final class Strategy {
    /** P2P_CLUSTER */
    public static final Strategy a = new Strategy();
}
