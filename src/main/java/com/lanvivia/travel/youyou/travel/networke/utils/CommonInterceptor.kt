/*
 * OkHttp interceptor that appends an accessToken query parameter to each request URL. For POST, it
 * first copies every form field into the query string as well. Multipart form-data requests are
 * passed on untouched.
 */
package com.lanvivia.travel.youyou.travel.networke.utils

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): Response {
        // A null chain ends in NullPointerException.
        val originalRequest = chain?.request() ?: throw NullPointerException()
        //获取请求的路径
        val url = originalRequest.url()

        val httpUrlBuilder = url.newBuilder()

        // multipart/form-data bodies skip both the field copying and the token.
        if (originalRequest.body()?.contentType()?.subtype()== "form-data"){
            val requestBuilder = originalRequest.newBuilder()
                    .method(originalRequest.method(), originalRequest.body())
            val build = requestBuilder.build()
            return chain.proceed(build)
        }

        if (originalRequest.method() == "POST"){
            // Any other POST body must be a FormBody; a different body type, or none, makes this
            // cast throw.
            val requestBody = originalRequest.body() as FormBody
            for (i in 0 until requestBody.size()){
                //添加到参数中
                httpUrlBuilder?.addQueryParameter(requestBody.name(i),requestBody.value(i))
            }
        }


        //在每次网络请求路径后面加上这一指定参数
        httpUrlBuilder?.addQueryParameter("accessToken","YOUR_ACCESS_TOKEN")
        val newUrl = httpUrlBuilder?.build()
        //添加好在放到请求中
        val requestBuilder = originalRequest.newBuilder()
                .method(originalRequest.method(), originalRequest.body())
                .url(newUrl)

        //生成最新的请求
        val build = requestBuilder.build()
        //将最新的请求传入链，调用执行请求
        return chain.proceed(build)
    }
}
