/*
 * Parcel-based proxy over an IBinder tagged with the IAdvertisingCallback descriptor string. Each
 * method takes the parcel from m_(), passes it with its argument to zzex.a, and then hands it to c
 * with its own code.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;

public final class zzcrz extends zzev implements zzcrx {
    zzcrz(IBinder binder) {
        super(binder, "com.google.android.gms.nearby.internal.connection.IAdvertisingCallback");
    }

    @Override
    public final void a(zzctd request) {
        Parcel parcel = m_();
        zzex.a(parcel, request);
        // Apart from the argument type, the only difference between the two methods is this code,
        // 2 here and 3 below.
        c(2, parcel);
    }

    @Override
    public final void a(zzctv status) {
        Parcel parcel = m_();
        zzex.a(parcel, status);
        c(3, parcel);
    }
}
