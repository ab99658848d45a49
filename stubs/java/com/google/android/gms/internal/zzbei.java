/* Stand-in for Play services' Cast request tracker callback (not served): told the outcome of a request. */
package com.google.android.gms.internal;

public interface zzbei {
    void a(long requestId, int statusCode);
}
