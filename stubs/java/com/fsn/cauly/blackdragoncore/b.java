/* Stand-in for the Cauly ad SDK's ad session (not served): the ad it runs and its settings. */
package com.fsn.cauly.blackdragoncore;

import android.content.Context;

import com.fsn.cauly.Y.bp;
import com.fsn.cauly.blackdragoncore.utils.k;
import com.fsn.cauly.blackdragoncore.utils.m;

public class b {
    /** The running session timer. */
    public static bp k_2;
    public Ad a_3;

    public static class Ad {
        /** The activity the ad shows in. */
        public Context b;
        public Settings o;
    }

    public static class Settings {
        /** Session time out in ms; 0 for the default. */
        public int u;
    }

    /** A callback from one of the session's helpers. */
    public void a(Object source, Object data) {
        k.a(m.Debug, "session callback " + data);
    }
}
