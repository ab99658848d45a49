/* Stand-in for Play services' GmsClient (not served): there is no Play-services host to bind, so the
   service is never connected. */
package com.google.android.gms.common.internal;

import android.os.IInterface;

public abstract class zzd<T extends IInterface> {
    /** getService */
    public final T x() {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
