/* Stand-in for Volley's Response as repackaged into Kakao AdFit (not served): a parsed answer. */
package com.kakao.adfit.common.volley;

import java.util.Map;

public final class Response<T> {
    public final T result;
    public final Map<String, String> cacheEntry;

    private Response(T result, Map<String, String> cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public static <T> Response<T> success(T result, Map<String, String> cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }
}
