/* Stand-in for Kakao AdFit's RequestHelper (not served): hands requests to the request queue. */
package com.kakao.adfit.ads;

import android.content.Context;

import com.kakao.adfit.common.volley.Request;

public final class RequestHelper {
    private static RequestHelper instance;
    private final Context context;

    private RequestHelper(Context context) {
        this.context = context;
    }

    public static synchronized RequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void addRequest(Request<?> request) {
        RequestQueue.getInstance(context).add(request);
    }
}
