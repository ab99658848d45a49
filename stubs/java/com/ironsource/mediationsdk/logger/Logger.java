/* Stand-in for the ironSource mediation SDK's logger (not served): the tags that its log lines carry. Its own
   package, since the app has a Logger of its own in unnamed. */
package com.ironsource.mediationsdk.logger;

public final class Logger {
    public enum Tag {
        API, ADAPTER_CALLBACK, INTERNAL, NATIVE
    }
}
