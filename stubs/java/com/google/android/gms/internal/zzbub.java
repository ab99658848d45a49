/* Stand-in for Play services' Drive app-folder callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbub {
    private final TaskCompletionSource a;

    zzbub(TaskCompletionSource a) {
        this.a = a;
    }
}
