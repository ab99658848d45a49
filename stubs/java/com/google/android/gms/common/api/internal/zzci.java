/* Stand-in for Play services' ListenerHolder (not served): holds a listener. */
package com.google.android.gms.common.api.internal;

public final class zzci<L> {
    private final L a;

    public zzci(L listener) {
        this.a = listener;
    }
}
