/*
 * Compresses request bodies with gzip. Requests without a body, or already carrying
 * Content-Encoding, pass through unchanged; others are marked gzip and get a body that streams the
 * original through an Okio GzipSink.
 */
package com.lanvivia.archlibrary.utils

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink
import okio.GzipSink
import okio.Okio

/**
 * gzip压缩拦截器
 */
class GzipRequestInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain?): Response {
        val originalRequest = chain!!.request()
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null)
            return chain.proceed(originalRequest)

        val compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(originalRequest.body()!!))
                .build();
        return chain.proceed(compressedRequest)
    }

    /**
     * 实现对RequestBody的压缩
     */
    private fun gzip(body: RequestBody): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType {
                return body.contentType()!!
            }

            override fun contentLength(): Long {
                // -1 marks the length as unknown, since the compressed size only exists after
                // writing, so OkHttp sends the body without a fixed Content-Length.
                return -1
            }

            override fun writeTo(sink: BufferedSink) {
                val gzipSink = Okio.buffer(GzipSink(sink))
                body.writeTo(gzipSink)
                // Closing finishes the gzip stream and writes its trailer, without which the body
                // would be incomplete.
                gzipSink.close()
            }
        }
    }
}
