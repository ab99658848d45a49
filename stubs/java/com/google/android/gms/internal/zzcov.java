/* Stand-in for Play services' Nearby Connections client (not served): there is no Nearby service here, so each
   call asks for the service (x()), which fails as not connected. */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.api.internal.zzm;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.Payload;

public class zzcov extends zzd<zzcso> implements Api.zzb {
    /** sendPayload */
    public final void a(zzm call, String[] endpointIds, Payload payload, boolean legacy) {
        x();
    }

    /** startDiscovery (legacy) */
    public final void a(zzm call, long timeoutMillis) {
        x();
    }

    /** disconnectFromEndpoint */
    public final void a(String endpointId) {
        x();
    }

    /** stopAllEndpoints */
    public final void A() {
        x();
    }

    /** stopAdvertising */
    public final void e() {
        x();
    }

    /** stopDiscovery */
    public final void z() {
        x();
    }

    /** rejectConnection */
    public final void a(zzm call, String endpointId) {
        x();
    }

    /** startAdvertising */
    public final void a(zzm call, String name, String serviceId, zzci listener, AdvertisingOptions options) {
        x();
    }

    /** startDiscovery */
    public final void a(zzm call, String serviceId, zzci listener, DiscoveryOptions options) {
        x();
    }

    /** requestConnection */
    public final void a(zzm call, String name, String endpointId, zzci listener) {
        x();
    }

    /** acceptConnection */
    public final void a(zzm call, String endpointId, zzci listener) {
        x();
    }
}
