/* Stand-in for Play services' Drive metadata callback (not served): holds the task that the service's answer completes. */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbud {
    private final TaskCompletionSource a;

    zzbud(TaskCompletionSource a) {
        this.a = a;
    }
}
