/* Stand-in for Kakao AdFit's CrashLog (not served): the session that crash reports belong to. */
package com.kakao.adfit.common.crash;

import android.content.Context;
import android.text.format.Time;

public class CrashLog {
    private final Context context;
    private final Time startTime;

    public CrashLog(Context context, Time startTime) {
        this.context = context;
        this.startTime = startTime;
    }
}
