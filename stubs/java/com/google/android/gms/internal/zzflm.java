/* Stand-in for protobuf-nano's ExtendableMessageNano as shrunk into Play services (not served): unknown fields are
   skipped. */
package com.google.android.gms.internal;

public abstract class zzflm<M extends zzflm<M>> extends zzfls {
    /** storeUnknownField: skips the field, false at the end of the input */
    protected final boolean a(zzflj input, int tag) {
        return input.b(tag);
    }
}
