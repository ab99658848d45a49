/* Stand-in for Kakao AdFit's Logger (not served): writes to the Android log. */
package com.kakao.adfit.common.util;

import android.util.Log;

public final class Logger {
    public static void debug(String message) {
        Log.d("AdFit", message);
    }
}
