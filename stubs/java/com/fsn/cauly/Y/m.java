/* Stand-in for the Cauly ad SDK's ad event report (not served): there is no ad server, so events go to the log. */
package com.fsn.cauly.Y;

import com.fsn.cauly.blackdragoncore.utils.k;

public final class m {
    public static void a(AdHost host, t container, String event, Object data) {
        k.a(com.fsn.cauly.blackdragoncore.utils.m.Debug, "ad event " + event + (data == null ? "" : " " + data));
    }
}
