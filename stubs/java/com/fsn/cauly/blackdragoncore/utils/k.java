/* Stand-in for the Cauly ad SDK's log (not served): writes to the Android log. */
package com.fsn.cauly.blackdragoncore.utils;

import android.util.Log;

public final class k {
    public static void a(m level, String message) {
        Log.println(level == m.Warn ? Log.WARN : level == m.Debug ? Log.DEBUG : Log.VERBOSE, "Cauly", message);
    }
}
