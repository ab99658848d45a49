/* Stand-in for Play services' Drive create-folder callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbua {
    private final TaskCompletionSource a;

    zzbua(TaskCompletionSource a) {
        this.a = a;
    }
}
