/* Stand-in for Kakao AdFit's ErrorReporter (not served): writes the SDK's own errors to the Android log. */
package com.kakao.adfit.common.report;

import android.util.Log;

public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable e) {
        Log.e("AdFit", "SDK error", e);
    }
}
