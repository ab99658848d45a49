/* Stand-in for the Cauly ad SDK's module flags (not served). */
package com.fsn.cauly.Y;

public final class e {
    /** Whether the 3D module is there. */
    public static boolean e;
}
