/*
 * Implements the Connections interface by turning every call into a small call object that holds
 * the arguments and is handed to client.b. Methods that take a listener or callback first pass it
 * to client.a, and the call object stores the zzci that comes back, not the raw listener. Methods
 * returning a PendingResult return whatever client.b returns, and the void methods discard it.
 * Some deprecated byte-array overloads build their own call objects, while others rebuild a
 * Payload through Payload.a and reuse the Payload overloads, so the two routes reach zzcov with
 * different final flags.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.AppMetadata;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.Connections;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;

import java.util.List;

import unnamed.bi;

public final class zzcqw implements Connections {
    /**
     * Static Api.zzf instance typed to zzcov; being static final, one instance is shared by every
     * user of this class.
     */
    public static final Api.zzf<zzcov> a = new Api.zzf<>();

    /**
     * Shared zzcqx instance, typed as an Api.zza over zzcov that takes no options.
     */
    public static final Api.zza<zzcov, Api.ApiOptions.NoOptions> b = new zzcqx();

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, long timeoutMillis) {
        return client.b(new zzcra(this, client, timeoutMillis));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, String endpointId) {
        return client.b(new zzcrq(this, client, endpointId));
    }

    @Override
    @Deprecated
    public final PendingResult<Status> a(GoogleApiClient client, String serviceId, long timeoutMillis, EndpointDiscoveryListener endpointDiscoveryListener) {
        // The listener goes through client.a first, and zzcre receives only the zzci it returns;
        // every listener-taking method below follows this same pattern.
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(endpointDiscoveryListener);
        return client.b(new zzcre(this, client, serviceId, timeoutMillis, listenerHolder));
    }

    @Override
    @Deprecated
    public final PendingResult<StartAdvertisingResult> a(GoogleApiClient client, String name, AppMetadata appMetadata, long timeoutMillis, ConnectionRequestListener connectionRequestListener) {
        // zzcrd extends zzcrs, so this PendingResult resolves to a StartAdvertisingResult; zzcrd
        // supplies a fixed service id and its own options, since this overload takes neither.
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(connectionRequestListener);
        return client.b(new zzcrd(this, client, name, timeoutMillis, listenerHolder));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, String serviceId, EndpointDiscoveryCallback endpointDiscoveryCallback, DiscoveryOptions discoveryOptions) {
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(endpointDiscoveryCallback);
        return client.b(new zzcrm(this, client, serviceId, listenerHolder, discoveryOptions));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, String endpointId, Payload payload) {
        return client.b(new zzcqy(this, client, endpointId, payload));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, String endpointId, PayloadCallback payloadCallback) {
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(payloadCallback);
        // zzcrp passes the endpoint id and the wrapped payload callback to zzcov together with the
        // call object itself.
        return client.b(new zzcrp(this, client, endpointId, listenerHolder));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, @bi String name, String endpointId, ConnectionLifecycleCallback connectionLifecycleCallback) {
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(connectionLifecycleCallback);
        return client.b(new zzcro(this, client, name, endpointId, listenerHolder));
    }

    @Override
    public final PendingResult<StartAdvertisingResult> a(GoogleApiClient client, String name, String serviceId, ConnectionLifecycleCallback connectionLifecycleCallback, AdvertisingOptions advertisingOptions) {
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(connectionLifecycleCallback);
        // Like zzcrd this call extends zzcrs, so the result is a StartAdvertisingResult; here the
        // caller's options pass through unchanged, instead of being built inside the call.
        return client.b(new zzcrk(this, client, name, serviceId, listenerHolder, advertisingOptions));
    }

    @Override
    @Deprecated
    public final PendingResult<Status> a(GoogleApiClient client, String name, String endpointId, byte[] payloadBytes, ConnectionResponseCallback connectionResponseCallback, MessageListener messageListener) {
        // Each listener is wrapped by its own client.a call, so zzcrf holds two separate zzci
        // values; passing the response callback first and the message listener second matches
        // zzcrf's fields e and f, and swapping them would put each listener in the wrong wrapper.
        com.google.android.gms.common.api.internal.zzci responseCallbackHolder = client.a(connectionResponseCallback);
        com.google.android.gms.common.api.internal.zzci messageListenerHolder = client.a(messageListener);
        return client.b(new zzcrf(this, client, name, endpointId, payloadBytes, responseCallbackHolder, messageListenerHolder));
    }

    @Override
    @Deprecated
    public final PendingResult<Status> a(GoogleApiClient client, String endpointId, byte[] payloadBytes, MessageListener messageListener) {
        com.google.android.gms.common.api.internal.zzci listenerHolder = client.a(messageListener);
        return client.b(new zzcrg(this, client, endpointId, payloadBytes, listenerHolder));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient client, List<String> endpointIds, Payload payload) {
        // The list is stored as given and turned into an array only when zzcqz runs; an empty list
        // yields a zero-length array.
        return client.b(new zzcqz(this, client, endpointIds, payload));
    }

    @Override
    public final void a(GoogleApiClient client) {
        // The value from client.b is dropped, so callers of the void methods get no completion
        // status back.
        client.b(new zzcrl(this, client));
    }

    @Override
    @Deprecated
    public final void a(GoogleApiClient client, String endpointId, byte[] payloadBytes) {
        // This path reaches zzcov through zzcri with the final flag true, while b(client,
        // endpointId, bytes) below ends in zzcqy with false.
        client.b(new zzcri(this, client, endpointId, payloadBytes));
    }

    @Override
    @Deprecated
    public final void a(GoogleApiClient client, List<String> endpointIds, byte[] payloadBytes) {
        client.b(new zzcrj(this, client, endpointIds, payloadBytes));
    }

    @Override
    public final void b(GoogleApiClient client) {
        client.b(new zzcrn(this, client));
    }

    @Override
    public final void b(GoogleApiClient client, String endpointId) {
        client.b(new zzcrb(this, client, endpointId));
    }

    @Override
    @Deprecated
    public final void b(GoogleApiClient client, String endpointId, byte[] payloadBytes) {
        // Rebuilds a Payload and reuses the Payload overload, so the call lands in zzcqy with its
        // last argument false, unlike a(client, endpointId, bytes), which goes through zzcri with
        // true.
        Payload payload = Payload.a(payloadBytes);
        a(client, endpointId, payload);
    }

    @Override
    @Deprecated
    public final void b(GoogleApiClient client, List<String> endpointIds, byte[] payloadBytes) {
        // This is the same conversion for several endpoints: it ends in zzcqz with false, while
        // a(client, endpointIds, bytes) uses zzcrj with true.
        Payload payload = Payload.a(payloadBytes);
        a(client, endpointIds, payload);
    }

    @Override
    public final void c(GoogleApiClient client) {
        client.b(new zzcrc(this, client));
    }

    @Override
    @Deprecated
    public final void c(GoogleApiClient client, String endpointId) {
        // Delegates to b(client), so this issues the same zzcrn call as the one-argument b.
        b(client);
    }

    @Override
    @Deprecated
    public final PendingResult<Status> d(GoogleApiClient client, String endpointId) {
        // zzcrh holds only the endpoint id and calls zzcov.a(this, id), the same shape as the
        // zzcrq call that a(client, endpointId) uses.
        return client.b(new zzcrh(this, client, endpointId));
    }
}
