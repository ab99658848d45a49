/* Stand-in for Volley's StringRequest as repackaged (shrunk) into Kakao AdFit (not served): its headers (a()),
   form parameters (c()) and content type (b()) make the request. */
package com.kakao.adfit.common.c.a;

import com.kakao.adfit.common.c.o;
import com.kakao.adfit.common.volley.NetworkResponse;
import com.kakao.adfit.common.volley.Request;
import com.kakao.adfit.common.volley.Response;
import com.kakao.adfit.common.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class s extends Request<String> {
    private final o.b<String> listener;

    public s(int method, String url, o.b<String> listener, o.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** getHeaders */
    public Map<String, String> a() {
        return Collections.emptyMap();
    }

    /** getBodyContentType */
    public String b() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** getParams */
    public Map<String, String> c() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return a();
    }

    @Override
    public String getBodyContentType() {
        return b();
    }

    @Override
    public byte[] getBody() {
        Map<String, String> params = c();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decodes the body as UTF-8, unlike Volley's StringRequest, which takes the
            // charset from the Content-Type header and falls back to ISO-8859-1 when there is
            // none.
            return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deliverResponse(String response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
