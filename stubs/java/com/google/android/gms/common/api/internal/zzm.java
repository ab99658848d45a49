/* Stand-in for Play services' ApiMethodImpl (not served): a call made on an API's client. */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class zzm<R extends Result, A extends Api.zzb> extends PendingResult<R> {
    private final Api<?> b;
    private final GoogleApiClient c;

    protected zzm(Api<?> api, GoogleApiClient client) {
        this.b = api;
        this.c = client;
    }

    /** doExecute */
    protected abstract void a(A client);

    /** createFailedResult */
    protected abstract R a(Status status);
}
