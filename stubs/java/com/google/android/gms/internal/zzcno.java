/* Stand-in for Play services' measurement utilities (not served). */
package com.google.android.gms.internal;

import android.text.TextUtils;

final class zzcno {
    /** Whether two strings are equal, empty and null being alike. */
    static boolean b(String a, String b) {
        return TextUtils.isEmpty(a) && TextUtils.isEmpty(b) || TextUtils.equals(a, b);
    }
}
