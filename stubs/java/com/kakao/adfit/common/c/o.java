/* Stand-in for Volley's Response listeners as repackaged (shrunk) into Kakao AdFit (not served). */
package com.kakao.adfit.common.c;

public final class o {
    /** Listener */
    public interface b<T> {
        void a(T response);
    }

    /** ErrorListener */
    public interface a {
        void a(t error);
    }
}
