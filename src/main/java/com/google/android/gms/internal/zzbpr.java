/*
 * Sends a zzbsz request through the client's service interface, with zzbue completing the task.
 * The request is built from the contents' a(), the same constant 536870912 used by zzbpp, and
 * f().f().
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpr extends com.google.android.gms.common.api.internal.zzde {
    /**
     * Contents captured at construction and read only when a() runs.
     */
    private DriveContents a;

    zzbpr(zzboz resourceClient, DriveContents driveContents) {
        this.a = driveContents;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        ((zzbrk) ((zzbnq) client).x()).a(new zzbsz(this.a.a(), 536870912, this.a.f().f()), new zzbue(taskCompletionSource));
    }
}
