/* Stand-in for the Cauly ad SDK's advertising id info (not served). */
package com.fsn.cauly.blackdragoncore.utils;

public final class c {
    private final String id;
    private final boolean limitAdTracking;

    c(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    /** The id. */
    public String a() {
        return id;
    }

    /** Whether the user limits ad tracking. */
    public boolean b() {
        return limitAdTracking;
    }
}
