/* Stand-in for Play services' GoogleApiClient (not served): there is no Play-services host, so a call it is
   given is handed back as its pending result and is never run. */
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.api.internal.zzm;

public abstract class GoogleApiClient {
    /** registerListener */
    public <L> zzci<L> a(L listener) {
        return new zzci<L>(listener);
    }

    /** execute */
    public PendingResult b(zzm call) {
        return call;
    }
}
