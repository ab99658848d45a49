/*
 * Builds a zzbmb request from the contents, the metadata change set and the options, and sends it
 * through the service interface, with zzbuf completing the task. The options are checked against
 * the client first. The contents and the change set are touched only if that check passes, so a
 * rejected call leaves both unchanged.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbps extends com.google.android.gms.common.api.internal.zzde {
    private DriveContents b;
    private MetadataChangeSet c;
    private com.google.android.gms.drive.zzr a;

    zzbps(zzboz resourceClient, com.google.android.gms.drive.zzr options, DriveContents driveContents, MetadataChangeSet metadataChangeSet) {
        this.a = options;
        this.b = driveContents;
        this.c = metadataChangeSet;
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        zzbnq driveClient = (zzbnq) client;
        try {
            // An IllegalStateException from this check fails the task with that same exception
            // instead of reaching the caller.
            this.a.a(driveClient);
        } catch (IllegalStateException e) {
            taskCompletionSource.a(e);
            return;
        }
        this.b.g();
        // The client's t() is applied to the change set before j() is read again for the request,
        // so the request carries that value.
        this.c.j().a(driveClient.t());
        ((zzbrk) driveClient.x()).a(new zzbmb(this.b.a(), this.c.j(), this.b.f().f(), this.b.f().g(), this.a), new zzbuf(taskCompletionSource));
    }
}
