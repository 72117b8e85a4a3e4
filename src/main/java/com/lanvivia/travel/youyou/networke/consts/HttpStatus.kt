/*
 * Holds the integer status codes shared by the network layer: HTTP statuses, negative codes for
 * client-side network failures, and server business codes that ApiException maps to messages and
 * HttpSimpleSubscriber passes to _onError.
 */
package com.lanvivia.travel.youyou.networke.consts

import kotlin.jvm.JvmField

/**
 * 网络请求返回状态码
 */
object HttpStatus {

    @JvmField
    var SUCCESS = 200
    @JvmField
    var ERROR = 500
    @JvmField
    var GATEWAY_TIMEOUT = 504
    @JvmField
    var SEMANTICS_ERROR = 400
    /**
     * Negative values are assigned locally in HttpSimpleSubscriber when the request fails before
     * any HTTP status exists.
     */
    @JvmField
    var SOCKET_TIMEOUT = -2
    @JvmField
    var CONNECT_FAIL = -3
    @JvmField
    var NO_PERMISSION = 401
    @JvmField
    var REFUSAL_REQUESTS = 403
    @JvmField
    var UNABLE_FIND_RESOURCES = 404
    @JvmField
    val CUSTOM_ERROR = 555
    @JvmField
    var PASSWORD_ERROR = 1004
    @JvmField
    var NO_USER_EXISTS = 1003
    @JvmField
    var REPEAT_REGISTER = 1002
    @JvmField
    var CODE_ERROR = 1008
    @JvmField
    var TOKEN_ERROR = 1007
    @JvmField
    var WX_EMPOWER_ERROR = 2019
}
