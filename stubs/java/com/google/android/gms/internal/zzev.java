/* Stand-in for Play services' binder proxy base (not served): sends one-way calls to a remote binder. */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzev implements IInterface {
    private final IBinder a;
    private final String b;

    protected zzev(IBinder remote, String descriptor) {
        this.a = remote;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    /** obtainAndWriteInterfaceToken */
    protected final Parcel m_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(b);
        return data;
    }

    /** transactOneway */
    protected final void c(int code, Parcel data) {
        try {
            a.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException ignored) {
        } finally {
            data.recycle();
        }
    }
}
