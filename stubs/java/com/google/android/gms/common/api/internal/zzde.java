/* Stand-in for Play services' TaskApiCall (not served): a call that completes a task. */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class zzde {
    public abstract void a(Api.zzb client, TaskCompletionSource taskCompletionSource);
}
