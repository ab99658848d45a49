/*
 * Resolves the task with a zzbok wrapping the client's z() value, or fails it with an ApiException
 * when z() is null. No service request is sent on either path.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpq extends com.google.android.gms.common.api.internal.zzde {
    zzbpq(zzboz resourceClient) {
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        zzbnq driveClient = (zzbnq) client;
        // A null z() fails the task with status code 10 and a message naming the scope to request.
        // The return stops zzbok from being built around the null.
        if (driveClient.z() == null) {
            taskCompletionSource.a(new ApiException(new Status(10, "Drive#SCOPE_APPFOLDER must be requested")));
            return;
        }
        taskCompletionSource.a(new zzbok(driveClient.z()));
    }
}
