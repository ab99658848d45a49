/* Stand-in for Play services' PlatformVersion (not served). */
package com.google.android.gms.common.util;

import android.os.Build;

public final class zzs {
    /** isAtLeastLollipop */
    public static boolean e() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
