/* Stand-in for Play services' Nearby advertising callback interface (not served). */
package com.google.android.gms.internal;

import android.os.IInterface;

public interface zzcrx extends IInterface {
    /** onConnectionRequest */
    void a(zzctd request);

    /** onStatus */
    void a(zzctv status);
}
