/* Stand-in for the Cauly ad SDK's EventTracker (not served): there is no tracking server, so events go to the log. */
package com.fsn.cauly.common;

import com.fsn.cauly.blackdragoncore.utils.k;
import com.fsn.cauly.blackdragoncore.utils.m;

public final class EventTracker {
    public static void track(AdInfo adInfo, AdItem item, String event, Object extra) {
        k.a(m.Debug, "track " + event + " " + (item == null ? null : item.trackingCode) + (extra == null ? "" : " " + extra));
    }
}
