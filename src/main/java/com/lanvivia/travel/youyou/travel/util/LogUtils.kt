/*
 * Forwards to android.util.Log at info or error level; the one-argument forms log under the fixed
 * tag "youyou".
 */
package com.lanvivia.travel.youyou.travel.util

import android.util.Log

/**
 * 日志工具
 */
object LogUtils {

    private const val TAG = "youyou"

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
