/*
 * Sends a zzbmd request built from the contents' f().f() and false, and zzbuf completes the task.
 * Unlike zzbps, no options check, contents call or metadata step runs first.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpt extends com.google.android.gms.common.api.internal.zzde {
    private DriveContents a;

    zzbpt(zzboz resourceClient, DriveContents driveContents) {
        this.a = driveContents;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        ((zzbrk) ((zzbnq) client).x()).a(new zzbmd(this.a.f().f(), false), new zzbuf(taskCompletionSource));
    }
}
