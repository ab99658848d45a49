/* Stand-in for Volley's Request as repackaged into Kakao AdFit (not served): an HTTP request and what to do with
   its answer. */
package com.kakao.adfit.common.volley;

import com.kakao.adfit.common.c.o;
import com.kakao.adfit.common.c.t;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    private final int method;
    private final String url;
    private final o.a errorListener;

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public Request(int method, String url, o.a errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Each call makes a fresh policy, unlike Volley, which keeps one policy per request (settable
     * with setRetryPolicy). The values, 2500 ms, one retry and a backoff of 1, match Volley's
     * defaults.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(2500, 1, 1f);
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public abstract void deliverResponse(T response);

    public void deliverError(t error) {
        if (errorListener != null) {
            errorListener.a(error);
        }
    }
}
