/* Stand-in for protobuf-nano's CodedInputByteBufferNano as shrunk into Play services (not served): reads the
   protobuf wire format from a byte array. */
package com.google.android.gms.internal;

public final class zzflj {
    private final byte[] a;
    private int b;
    private final int c;

    public zzflj(byte[] buffer, int offset, int length) {
        this.a = buffer;
        this.b = offset;
        this.c = offset + length;
    }

    /** readTag: 0 at the end of the input */
    public final int a() {
        return b >= c ? 0 : (int) i();
    }

    /** readInt64 (a varint) */
    public final long i() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (b >= c) {
                throw new IllegalStateException("Truncated message");
            }
            byte next = a[b++];
            result |= (long) (next & 0x7f) << shift;
            if (next >= 0) {
                return result;
            }
        }
        throw new IllegalStateException("Malformed varint");
    }

    /** skipField: false for an end-group tag or an unknown wire type */
    public final boolean b(int tag) {
        switch (tag & 7) {
            case 0:
                i();
                return true;
            case 1:
                b += 8;
                return true;
            case 2:
                b += (int) i();
                return true;
            case 5:
                b += 4;
                return true;
            default:
                return false;
        }
    }
}
