/* Stand-in for Play services' Cast (not served). */
package com.google.android.gms.cast;

public final class Cast {
    public static class Listener {
        /** onVolumeChanged */
        public void b() {
        }
    }
}
