/*
 * Sends a zzbtv request that pairs the resource's a() with the metadata change set, and zzbud
 * completes the task.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpy extends com.google.android.gms.common.api.internal.zzde {
    private MetadataChangeSet a;
    private DriveResource b;

    zzbpy(zzboz resourceClient, MetadataChangeSet metadataChangeSet, DriveResource driveResource) {
        this.a = metadataChangeSet;
        this.b = driveResource;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        zzbnq driveClient = (zzbnq) client;
        // As in zzbps and zzbpw, the client's t() is applied to the change set before j() is read
        // into the request on the next line.
        this.a.j().a(driveClient.t());
        ((zzbrk) driveClient.x()).a(new zzbtv(this.b.a(), this.a.j()), new zzbud(taskCompletionSource));
    }
}
