/* Stand-in for Play services' Drive client (not served). */
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.drive.DriveId;

public class zzbnq extends zzd<zzbrk> implements Api.zzb {
    private final Context a;
    private final DriveId b;

    public zzbnq(Context context, DriveId appFolderId) {
        this.a = context;
        this.b = appFolderId;
    }

    /** getContext */
    public final Context t() {
        return a;
    }

    /** The app folder's id, or null when its scope wasn't asked for. */
    public final DriveId z() {
        return b;
    }
}
