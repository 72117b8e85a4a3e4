/*
 * Adapts an RxJava Observer so that callers implement _onNext and _onError, and optionally
 * _onComplete. onNext logs each item before forwarding it. onError converts any Throwable into an
 * error code and a Chinese message before calling _onError. onSubscribe discards the Disposable,
 * so this class keeps no handle for cancelling the request.
 */
package com.lanvivia.travel.youyou.networke.utils

import com.lanvivia.travel.youyou.networke.consts.HttpStatus
import com.lanvivia.travel.youyou.networke.exception.ApiException
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.uotrip.networke.exception.NullDataException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * 订阅者抽象类
 */
abstract class HttpSimpleSubscriber<T> : Observer<T> {

    companion object {
        private const val TAG = "HttpSimpleSubscriber"
    }

    /**
     * The Disposable is dropped, so a subclass that needs to cancel must override this method.
     */
    override fun onSubscribe(disposable: Disposable) {}

    override fun onNext(data: T) {
        LogUtils.i(TAG, "$data")
        _onNext(data)
    }

    override fun onError(e: Throwable) {

        // These defaults survive when nothing below matches. An HttpException with code 403, or an
        // unrelated exception, still reports 500 and the generic message.
        var errorCode = HttpStatus.ERROR
        var msg = "请求失败，请稍后再试..."

        when (e) {
            is NullDataException -> {
                LogUtils.i("数据为空")
                // 530 has no constant in HttpStatus, so callers must compare against the literal
                // value.
                errorCode = 530
                msg = "返回数据为空！"
            }
            is ApiException -> {
                errorCode = e.errorCode
                msg = e.message ?: "请求失败，请稍后再试..."
            }
            is UnknownHostException -> {
                // An unresolvable host reuses the timeout code, so _onError can tell it apart from
                // a real timeout only by the message.
                errorCode = HttpStatus.SOCKET_TIMEOUT
                msg = "请检查网络"
            }
            is SocketTimeoutException -> {
                errorCode = HttpStatus.SOCKET_TIMEOUT
                msg = "网络连接超时，请稍后再试..."
            }
            is ConnectException -> {
                errorCode = HttpStatus.CONNECT_FAIL
                msg = "网络连接失败，请稍后再试..."
            }
            is HttpException -> run {
                when {
                    e.code() == HttpStatus.ERROR -> {
                        errorCode = HttpStatus.ERROR
                        msg = "服务器出错，请稍后再试..."
                    }
                    e.code() == HttpStatus.GATEWAY_TIMEOUT -> {
                        errorCode = HttpStatus.GATEWAY_TIMEOUT
                        msg = "网关超时，请稍后再试..."
                    }
                    e.code() == HttpStatus.SEMANTICS_ERROR -> {
                        errorCode = HttpStatus.SEMANTICS_ERROR
                        msg = "请求语义有误，请稍后再试..."
                    }
                    e.code() == HttpStatus.UNABLE_FIND_RESOURCES -> {
                        errorCode = HttpStatus.UNABLE_FIND_RESOURCES
                        msg = "无法找到资源..."
                    }
                }
            }
        }
        LogUtils.e("请求发生了异常 错误码为：$errorCode 异常信息为：$e")
        // Reached on every error path, so subclasses always receive a code and a non-null message.
        _onError(errorCode, msg)
    }

    override fun onComplete() {
        _onComplete()
    }

    /**
     * Empty by default, so subclasses override it only when completion matters.
     */
    open fun _onComplete() {}

    /**
     * Declared nullable even though onNext passes the emitted T straight through.
     */
    abstract fun _onNext(retData: T?)

    abstract fun _onError(errorCode: Int ,msg: String)
}
