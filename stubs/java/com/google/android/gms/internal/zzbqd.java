/* Stand-in for Play services' Drive create-file call (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzde;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.zzc;
import com.google.android.gms.drive.zzo;
import com.google.android.gms.tasks.TaskCompletionSource;

abstract class zzbqd<T> extends zzde {
    protected zzo a;
    protected final MetadataChangeSet b;
    protected final zzc c;
    protected final int d;

    zzbqd(MetadataChangeSet metadataChangeSet, DriveContents driveContents) {
        this.b = metadataChangeSet;
        this.c = driveContents == null ? null : driveContents.f();
        this.d = this.c == null ? 0 : this.c.f();
    }

    protected abstract void a(zzbnq client, TaskCompletionSource<T> taskCompletionSource);

    /** The options the file is created with. */
    protected zzo a() {
        return zzo.a(null);
    }

    @Override
    public final void a(Api.zzb client, TaskCompletionSource taskCompletionSource) {
        zzbnq driveClient = (zzbnq) client;
        this.a = a();
        this.b.j().a(driveClient.t());
        a(driveClient, taskCompletionSource);
    }
}
