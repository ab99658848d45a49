/* Stand-in for Play services' Nearby (not served). */
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.zzcqw;

public final class Nearby {
    /** CONNECTIONS_API */
    public static final Api<Api.ApiOptions.NoOptions> a = new Api<Api.ApiOptions.NoOptions>("Nearby.CONNECTIONS_API", zzcqw.b, zzcqw.a);
}
