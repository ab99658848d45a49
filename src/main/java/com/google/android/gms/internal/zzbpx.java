/*
 * Sends a zzbrg request for the resource's a() with false as its second argument, and zzbud
 * completes the task. zzbpy uses the same zzbud completion.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpx extends com.google.android.gms.common.api.internal.zzde {
    private DriveResource a;

    zzbpx(zzboz resourceClient, DriveResource driveResource) {
        this.a = driveResource;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        ((zzbrk) ((zzbnq) client).x()).a(new zzbrg(this.a.a(), false), new zzbud(taskCompletionSource));
    }
}
