/* Stand-in for Play services' Drive ExecutionOptions (not served). */
package com.google.android.gms.drive;

public class ExecutionOptions {
    final String a;
    final boolean b;

    ExecutionOptions(String trackingTag, boolean notifyOnCompletion) {
        this.a = trackingTag;
        this.b = notifyOnCompletion;
    }
}
