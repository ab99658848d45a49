/* Stand-in for the Cauly ad SDK's closable ad (not served). */
package com.fsn.cauly.Y;

public interface Closer {
    /** Closes the ad; whether it was open. */
    boolean j();
}
