/* Stand-in for protobuf-nano's MessageNano as shrunk into Play services (not served). */
package com.google.android.gms.internal;

public abstract class zzfls {
    /** cachedSize */
    protected volatile int Y = -1;

    /** computeSerializedSize */
    protected int a() {
        return 0;
    }

    /** mergeFrom */
    public abstract zzfls a(zzflj input);

    /** writeTo */
    public void a(zzflk output) throws zzfll {
    }
}
