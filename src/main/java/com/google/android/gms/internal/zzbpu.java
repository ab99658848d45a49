/*
 * Sends a zzbml request through the service interface, and zzbtz completes the DriveFile task. The
 * request combines the folder's a(), the inherited b.j() and the inherited fields c, d and a. The
 * change set and the contents go to the zzbqd constructor.
 */
package com.google.android.gms.internal;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzbpu extends zzbqd<DriveFile> {
    /**
     * Target folder, whose a() becomes the first request argument.
     */
    private DriveFolder e;

    zzbpu(zzboz resourceClient, MetadataChangeSet metadataChangeSet, DriveContents driveContents, DriveFolder driveFolder) {
        super(metadataChangeSet, driveContents);
        this.e = driveFolder;
    }

    @Override
    protected final void a(zzbnq driveClient, TaskCompletionSource<DriveFile> taskCompletionSource) {
        zzbml request = new zzbml(this.e.a(), this.b.j(), this.c, this.d, this.a);
        ((zzbrk) driveClient.x()).a(request, new zzbtz(taskCompletionSource));
    }
}
