/*
 * Sends a zzbmn request holding the parent folder's a() and the metadata change set, and zzbua
 * completes the task.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpw extends com.google.android.gms.common.api.internal.zzde {
    private DriveFolder b;
    private MetadataChangeSet a;

    zzbpw(zzboz resourceClient, MetadataChangeSet metadataChangeSet, DriveFolder driveFolder) {
        this.a = metadataChangeSet;
        this.b = driveFolder;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        zzbnq driveClient = (zzbnq) client;
        // The client's t() goes into the change set first because the next line reads the same j()
        // into the request. Reversing the two steps would send the request without that value.
        this.a.j().a(driveClient.t());
        ((zzbrk) driveClient.x()).a(new zzbmn(this.b.a(), this.a.j()), new zzbua(taskCompletionSource));
    }
}
