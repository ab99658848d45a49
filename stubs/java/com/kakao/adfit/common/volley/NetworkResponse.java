/* Stand-in for Volley's NetworkResponse as repackaged into Kakao AdFit (not served): a raw HTTP answer. */
package com.kakao.adfit.common.volley;

import java.util.Map;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
