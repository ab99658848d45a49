/* Stand-in for Volley's VolleyError as repackaged (shrunk) into Kakao AdFit (not served). */
package com.kakao.adfit.common.c;

public class t extends Exception {
    public t(Throwable cause) {
        super(cause);
    }
}
