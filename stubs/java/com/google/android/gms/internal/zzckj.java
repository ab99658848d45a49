/* Stand-in for Play services' measurement service hub (not served): its worker and its log. */
package com.google.android.gms.internal;

final class zzckj {
    private final zzckd a = new zzckd();
    private final zzcjj b = new zzcjj();

    /** getLog */
    final zzcjj f() {
        return b;
    }

    /** getWorker */
    final zzckd h() {
        return a;
    }
}
