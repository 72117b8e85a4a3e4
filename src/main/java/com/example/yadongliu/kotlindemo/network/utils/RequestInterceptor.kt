/*
 * Signs each outgoing request: fixed parameters plus the current millisecond timestamp are sorted
 * by name, joined as name-value pairs between two copies of the key and hashed with MD5Util.MD5.
 * The same values, the digest and the user's token are then set as headers before the request
 * proceeds.
 */
package com.example.yadongliu.kotlindemo.network.utils

import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.uotrip.networke.utils.MD5Util

import java.util.TreeMap

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求头处理拦截器
 */
class RequestInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val key = "YOUR_SIGN_SECRET"   // 默认值
        var originSign = key
        // One timestamp feeds both the signature and the timestamp header, so the two always
        // match.
        val time = "${System.currentTimeMillis()}"

        // TreeMap orders names ascending (format, method, partnerid, timestamp, version) whatever
        // the insertion order, which fixes the signed string's layout.
        val treeMap = TreeMap<String, String>()
        treeMap["format"] = "json"
        treeMap["version"] = "1.0"
        treeMap["partnerid"] = "consultcomplaint"
        treeMap["method"] = "getConsultPageInfoByUser"
        treeMap["timestamp"] = time

        // Kotlin's forEach over the entries runs on every API level (Map.forEach needs API 24).
        treeMap.forEach { (key, value) ->
            originSign += "$key$value"
        }
        // This is the outer key, since the lambda's destructured key shadows it, giving key +
        // formatjson + … + version1.0 + key.
        originSign += key
        val sign = MD5Util.MD5(originSign)

        var request = chain.request()
        val builder = request.newBuilder().header("Cache-Control", "no-cache")
        val userInfo: UserData? = UserInfoConst.userInfo
        // With no logged-in user, Cookie is sent as an empty string.
        val token = userInfo?.token ?: ""

        request = builder.header("Cookie", token)
                .header("Accept-Encoding","gzip")
                .header("version", "1.0")
                .header("format", "json")
                .header("partnerid", "consultcomplaint")
                .header("sign", sign)
                .header("method", "getConsultPageInfoByUser")
                .header("timestamp", time)
                .method(request.method(), request.body())
                .build()
        return chain.proceed(request)
    }
}
