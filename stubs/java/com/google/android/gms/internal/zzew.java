/* Stand-in for Play services' binder stub base (not served): a local binder that the service calls back. */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class zzew extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
