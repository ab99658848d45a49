/* Stand-in for Play services' Drive contents callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbuf {
    private final TaskCompletionSource a;

    zzbuf(TaskCompletionSource a) {
        this.a = a;
    }
}
