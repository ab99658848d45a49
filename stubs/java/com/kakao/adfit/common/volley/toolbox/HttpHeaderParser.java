/* Stand-in for Volley's HttpHeaderParser as repackaged into Kakao AdFit (not served). */
package com.kakao.adfit.common.volley.toolbox;

import com.kakao.adfit.common.volley.NetworkResponse;

import java.util.Map;

public final class HttpHeaderParser {
    /** The headers that a cache entry of the answer keeps. */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
