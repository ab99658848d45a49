/* Stand-in for Play services' Nearby Connections client builder (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

final class zzcqx extends Api.zza<zzcov, Api.ApiOptions.NoOptions> {
}
