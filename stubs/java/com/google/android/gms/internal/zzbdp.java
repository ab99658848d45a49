/* Stand-in for Play services' Cast client (not served). */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

public abstract class zzbdp implements Api.zzb {
}
