/* Stand-in for Play services' Drive create-file callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbtz {
    private final TaskCompletionSource a;

    zzbtz(TaskCompletionSource a) {
        this.a = a;
    }
}
