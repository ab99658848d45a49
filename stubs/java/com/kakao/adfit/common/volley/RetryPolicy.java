/* Stand-in for Volley's RetryPolicy as repackaged into Kakao AdFit (not served). */
package com.kakao.adfit.common.volley;

import com.kakao.adfit.common.c.t;

public interface RetryPolicy {
    int getCurrentTimeout();

    /** Gets ready for another try, or throws the error when there is none left. */
    void retry(t error) throws t;
}
