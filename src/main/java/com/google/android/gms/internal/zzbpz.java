/*
 * Sends a zzbrt request built from the resource's a() alone, and zzbuc completes the task. No
 * change set or contents are involved.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpz extends com.google.android.gms.common.api.internal.zzde {
    /**
     * Resource captured at construction, whose a() is read each time a() runs.
     */
    private DriveResource a;

    zzbpz(zzboz resourceClient, DriveResource driveResource) {
        this.a = driveResource;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        ((zzbrk) ((zzbnq) client).x()).a(new zzbrt(this.a.a()), new zzbuc(taskCompletionSource));
    }
}
