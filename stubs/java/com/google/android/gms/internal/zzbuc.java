/* Stand-in for Play services' Drive trash callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbuc {
    private final TaskCompletionSource a;

    zzbuc(TaskCompletionSource a) {
        this.a = a;
    }
}
