/*
 * Follows the same request path as zzbpu. A zzbml request built from the folder's a(), the
 * inherited b.j(), c, d and a goes through the service interface, and zzbtz completes the
 * DriveFile task. It also takes ExecutionOptions and overrides a() to return a zzo built from
 * them, a method zzbpu leaves to zzbqd.
 */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.ExecutionOptions;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpv extends zzbqd<DriveFile> {
    private DriveFolder e;
    /**
     * Read only by a() below; the request built in the other a() never uses it.
     */
    private ExecutionOptions f;

    zzbpv(zzboz resourceClient, MetadataChangeSet metadataChangeSet, DriveContents driveContents, DriveFolder driveFolder, ExecutionOptions executionOptions) {
        super(metadataChangeSet, driveContents);
        this.e = driveFolder;
        this.f = executionOptions;
    }

    @Override
    protected final void a(zzbnq driveClient, TaskCompletionSource<DriveFile> taskCompletionSource) {
        zzbml request = new zzbml(this.e.a(), this.b.j(), this.c, this.d, this.a);
        ((zzbrk) driveClient.x()).a(request, new zzbtz(taskCompletionSource));
    }

    @Override
    protected final com.google.android.gms.drive.zzo a() {
        // The zzo is built on each call from the stored options, so nothing is converted at
        // construction.
        return com.google.android.gms.drive.zzo.a(this.f);
    }
}
