/* Stand-in for Kakao AdFit's CrashSender (not served): sends the crash report kept from before. */
package com.kakao.adfit.common.crash;

import android.content.Context;

public final class CrashSender {
    private static final CrashSender INSTANCE = new CrashSender();

    public static CrashSender getInstance() {
        return INSTANCE;
    }

    public void send(Context context) {
        CrashReporter.getInstance().report(null);
    }
}
