/*
 * Sends a text body, labelled as JSON, as a single fire-and-forget POST through the shared request
 * queue. SalSender drops blank bodies and enqueues a SalRequest, which encodes the body as UTF-8
 * and never acts on the reply.
 */
package com.kakao.adfit.common.sal

import android.content.Context
import com.kakao.adfit.ads.RequestQueue
import com.kakao.adfit.common.volley.DefaultRetryPolicy
import com.kakao.adfit.common.volley.NetworkResponse
import com.kakao.adfit.common.volley.Request
import com.kakao.adfit.common.volley.Response
import com.kakao.adfit.common.volley.RetryPolicy
import com.kakao.adfit.common.volley.toolbox.HttpHeaderParser

internal class SalSender(val context: Context) {

    fun send(body: String) {
        // Empty or whitespace-only bodies send nothing.
        if (body.isBlank()) {
            return
        }
        RequestQueue.getInstance(context).add(SalRequest(POST_URL, body))
    }

    class SalRequest(url: String?, val body: String) : Request<String>(Request.Method.POST, url, null) {
        /**
         * With a 2500 ms timeout and zero retries, each request gets exactly one attempt, so the
         * 1.0 backoff multiplier never applies.
         */
        private val retryPolicy = DefaultRetryPolicy(2500, 0, 1.0f)

        override fun getBody(): ByteArray = body.toByteArray(Charsets.UTF_8)

        override fun getBodyContentType(): String = "application/json"

        override fun getRetryPolicy(): RetryPolicy = retryPolicy

        override fun deliverResponse(response: String) {}

        override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
            return Response.success(
                String(response.data, Charsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        }

    }

    companion object {
        private const val POST_URL = "https://stats.example/sdk/sal"
        private const val POST_DEV_URL = "https://stats-dev.example/sdk/sal"
    }

}
