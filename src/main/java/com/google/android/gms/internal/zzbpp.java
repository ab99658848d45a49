/*
 * Sends a zzbmg request built from the constant 536870912 to the Drive service interface returned
 * by the client's x(), and zzbub completes the given task from the reply.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpp extends com.google.android.gms.common.api.internal.zzde {
    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        ((zzbrk) ((zzbnq) client).x()).a(new zzbmg(536870912), new zzbub(taskCompletionSource));
    }

    zzbpp(zzboz resourceClient) {
    }
}
