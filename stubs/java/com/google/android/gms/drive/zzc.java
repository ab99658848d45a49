/* Stand-in for Play services' Drive Contents (not served): an open file's contents request. */
package com.google.android.gms.drive;

public final class zzc {
    private final int a;
    private final boolean b;

    public zzc(int requestId, boolean validForConflictDetection) {
        this.a = requestId;
        this.b = validForConflictDetection;
    }

    /** getRequestId */
    public final int f() {
        return a;
    }

    public final boolean g() {
        return b;
    }
}
