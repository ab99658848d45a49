/* Stand-in for Kakao AdFit's request queue (not served): sends each request with HttpURLConnection on a worker
   thread, retrying as its policy says, and delivers the answer or the error on the main thread. */
package com.kakao.adfit.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.adfit.common.c.t;
import com.kakao.adfit.common.volley.NetworkResponse;
import com.kakao.adfit.common.volley.Request;
import com.kakao.adfit.common.volley.Response;
import com.kakao.adfit.common.volley.RetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RequestQueue {
    private static RequestQueue instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public <T> Request<T> add(final Request<T> request) {
        // Starts a new thread for each request and keeps no cache, unlike Volley's RequestQueue,
        // which passes requests to a cache dispatcher and a fixed pool of network dispatcher
        // threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        }).start();
        return request;
    }

    private <T> void perform(final Request<T> request) {
        RetryPolicy policy = request.getRetryPolicy();
        while (true) {
            try {
                final Response<T> response = request.parseNetworkResponse(execute(request, policy.getCurrentTimeout()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(response.result);
                    }
                });
                return;
            } catch (IOException e) {
                try {
                    policy.retry(new t(e));
                } catch (final t error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                    return;
                }
            }
        }
    }

    private static NetworkResponse execute(Request<?> request, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 becomes an IOException, so it is retried under the
            // policy. Volley's network layer instead fails 4xx answers other than 401 and 403 at
            // once, without a retry.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + request.getUrl());
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } finally {
            connection.disconnect();
        }
    }
}
