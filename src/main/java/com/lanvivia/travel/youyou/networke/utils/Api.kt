/*
 * Lazily builds one shared ApiService the first time Api.default is read, and returns that cached
 * instance on every later read. Its OkHttp client logs each call and then runs RequestInterceptor;
 * because the logger is added first, it sees each request before RequestInterceptor changes it.
 * Retrofit converts bodies with Gson, returns RxJava2 types, and resolves the service's paths
 * against UriConsts.BASE_URL.
 */
package com.lanvivia.travel.youyou.networke.utils

import android.util.Log
import com.example.yadongliu.kotlindemo.network.utils.RequestInterceptor
import com.lanvivia.travel.youyou.networke.ApiService
import com.lanvivia.travel.youyou.networke.consts.UriConsts
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求
 */
object Api {

    // 公共配置
    private var DEFAULT_TIMEOUT: Long = 200

    /**
     * Stays null until default is first read, then holds the service built there.
     */
    private var SERVICE: ApiService? = null

    /**
     * Lets Java callers use Api.getDefault() as a static method.
     */
    @JvmStatic
    val default: ApiService
        get() {
            if (SERVICE == null) {

                // 日志拦截器
                val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        Log.i("RetrofitLog", "retrofitBack = $message")
                    }
                })
                // BASIC logs only request and response lines with size and timing, not headers or
                // bodies.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

                // Connect, read and write may each take up to DEFAULT_TIMEOUT, 200 seconds, before
                // OkHttp fails with a SocketTimeoutException, which HttpSimpleSubscriber reports
                // as SOCKET_TIMEOUT.
                val client = OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .addInterceptor(RequestInterceptor())
                        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .build()

                //打印接口调试日志和处理统一请求头

                //初始化Url和client
                SERVICE = Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(UriConsts.BASE_URL)
                        .build()
                        .create(ApiService::class.java)
            }
            // Cannot be null here, because the branch above assigns it whenever it was null.
            return SERVICE!!
        }
}
