/* Stand-in for Play services' Nearby Connections service interface (not served). */
package com.google.android.gms.internal;

import android.os.IInterface;

public interface zzcso extends IInterface {
    /** startAdvertising */
    void a(zzcuk request);

    /** startDiscovery */
    void a(zzcum request);

    /** sendConnectionRequest */
    void a(zzcug request);

    /** acceptConnectionRequest */
    void a(zzcop request);
}
