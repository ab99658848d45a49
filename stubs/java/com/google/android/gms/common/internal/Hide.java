/* Stand-in for Play services' @Hide (not served). */
package com.google.android.gms.common.internal;

public @interface Hide {
}
