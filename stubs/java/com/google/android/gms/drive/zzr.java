/* Stand-in for Play services' Drive commit options (not served). */
package com.google.android.gms.drive;

import com.google.android.gms.internal.zzbnq;

public final class zzr extends ExecutionOptions {
    public zzr(String trackingTag, boolean notifyOnCompletion) {
        super(trackingTag, notifyOnCompletion);
    }

    /** validate: a completion event needs a connected Drive client */
    public final void a(zzbnq client) {
        if (b && client == null) {
            throw new IllegalStateException("A connected Drive client is needed to be notified on completion");
        }
    }
}
