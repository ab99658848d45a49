/* Stand-in for Play services' Drive open-contents callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbue {
    private final TaskCompletionSource a;

    zzbue(TaskCompletionSource a) {
        this.a = a;
    }
}
