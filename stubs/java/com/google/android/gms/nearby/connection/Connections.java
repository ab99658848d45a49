/* Stand-in for Play services' Nearby Connections API (not served). */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface Connections {
    PendingResult<Status> a(GoogleApiClient client, long timeoutMillis);

    PendingResult<Status> a(GoogleApiClient client, String endpointId);

    PendingResult<Status> a(GoogleApiClient client, String serviceId, long timeoutMillis, EndpointDiscoveryListener listener);

    PendingResult<StartAdvertisingResult> a(GoogleApiClient client, String name, AppMetadata appMetadata, long timeoutMillis,
            ConnectionRequestListener listener);

    PendingResult<Status> a(GoogleApiClient client, String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options);

    PendingResult<Status> a(GoogleApiClient client, String endpointId, Payload payload);

    PendingResult<Status> a(GoogleApiClient client, String endpointId, PayloadCallback callback);

    PendingResult<Status> a(GoogleApiClient client, String name, String endpointId, ConnectionLifecycleCallback callback);

    PendingResult<StartAdvertisingResult> a(GoogleApiClient client, String name, String serviceId, ConnectionLifecycleCallback callback,
            AdvertisingOptions options);

    PendingResult<Status> a(GoogleApiClient client, String name, String endpointId, byte[] payload, ConnectionResponseCallback callback,
            MessageListener listener);

    PendingResult<Status> a(GoogleApiClient client, String endpointId, byte[] payload, MessageListener listener);

    PendingResult<Status> a(GoogleApiClient client, List<String> endpointIds, Payload payload);

    void a(GoogleApiClient client);

    void a(GoogleApiClient client, String endpointId, byte[] payload);

    void a(GoogleApiClient client, List<String> endpointIds, byte[] payload);

    void b(GoogleApiClient client);

    void b(GoogleApiClient client, String endpointId);

    void b(GoogleApiClient client, String endpointId, byte[] payload);

    void b(GoogleApiClient client, List<String> endpointIds, byte[] payload);

    void c(GoogleApiClient client);

    void c(GoogleApiClient client, String endpointId);

    PendingResult<Status> d(GoogleApiClient client, String endpointId);

    interface StartAdvertisingResult extends Result {
        /** getLocalEndpointName */
        String b();
    }

    /**
     * Empty in this stub, unlike the public listener, which declares onEndpointFound and
     * onEndpointLost.
     */
    interface EndpointDiscoveryListener {
    }

    /**
     * Empty in this stub; the public listener declares onConnectionRequest.
     */
    interface ConnectionRequestListener {
    }

    /**
     * Empty in this stub; the public callback declares onConnectionResponse.
     */
    interface ConnectionResponseCallback {
    }

    /**
     * Empty in this stub; the public listener declares onMessageReceived and onDisconnected.
     */
    interface MessageListener {
    }
}
