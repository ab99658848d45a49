/* Stand-in for protobuf-nano's out-of-space exception as shrunk into Play services (not served). */
package com.google.android.gms.internal;

import java.io.IOException;

public class zzfll extends IOException {
    public zzfll(String message) {
        super(message);
    }
}
