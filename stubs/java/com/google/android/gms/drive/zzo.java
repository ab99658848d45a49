/* Stand-in for Play services' Drive file-creation options (not served). */
package com.google.android.gms.drive;

public final class zzo extends ExecutionOptions {
    private zzo(String trackingTag, boolean notifyOnCompletion) {
        super(trackingTag, notifyOnCompletion);
    }

    public static zzo a(ExecutionOptions options) {
        return options == null ? new zzo(null, false) : new zzo(options.a, options.b);
    }
}
