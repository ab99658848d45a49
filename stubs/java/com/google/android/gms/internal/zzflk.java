/* Stand-in for protobuf-nano's CodedOutputByteBufferNano as shrunk into Play services (not served): writes the
   protobuf wire format into a byte array. */
package com.google.android.gms.internal;

public final class zzflk {
    private final byte[] a;
    private int b;

    public zzflk(byte[] buffer) {
        this.a = buffer;
    }

    private static int a(long value) {
        int size = 1;
        while ((value & ~0x7fL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** computeInt64Size */
    public static int e(int field, long value) {
        return a(field << 3) + a(value);
    }

    private void c(long value) throws zzfll {
        do {
            if (b >= a.length) {
                throw new zzfll("CodedOutputStream was writing to a flat byte array and ran out of space.");
            }
            a[b++] = (byte) ((value & ~0x7fL) == 0 ? value : (value & 0x7f) | 0x80);
            value >>>= 7;
        } while (value != 0);
    }

    /** writeInt64 */
    public final void b(int field, long value) throws zzfll {
        c(field << 3);
        c(value);
    }
}
