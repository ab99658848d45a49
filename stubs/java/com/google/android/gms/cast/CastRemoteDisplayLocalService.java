/* Stand-in for Play services' CastRemoteDisplayLocalService (not served): logs, and tells its callbacks of errors. */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public abstract class CastRemoteDisplayLocalService extends Service {
    final WeakReference<Callbacks> f;

    protected CastRemoteDisplayLocalService(Callbacks callbacks) {
        this.f = new WeakReference<Callbacks>(callbacks);
    }

    /** log */
    final void a(String message) {
        Log.d("CastRemoteDisplay", String.valueOf(message));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gets no binder from this stub, unlike Play services, whose service returns its
        // own local binder.
        return null;
    }

    public interface Callbacks {
        /** onRemoteDisplaySessionError */
        void a(Status status);
    }
}
