/* Stand-in for Volley's DefaultRetryPolicy as repackaged into Kakao AdFit (not served): a number of retries with a
   growing timeout. */
package com.kakao.adfit.common.volley;

import com.kakao.adfit.common.c.t;

public class DefaultRetryPolicy implements RetryPolicy {
    private int timeoutMs;
    private int retries;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public void retry(t error) throws t {
        retries++;
        timeoutMs += (int) (timeoutMs * backoffMultiplier);
        if (retries > maxRetries) {
            throw error;
        }
    }
}
