/*
 * Wraps a request failure as an unchecked exception carrying an error code and a user-facing
 * Chinese message; HttpSimpleSubscriber.onError reads both to report it.
 */
package com.lanvivia.travel.youyou.networke.exception

import com.lanvivia.travel.youyou.networke.consts.HttpStatus

/**
 * 自定义异常
 *
 * @param detailMessage 错误信息
 */
class ApiException(detailMessage: String) : RuntimeException(detailMessage) {

    /**
     * Stays at ERROR (500) when built from a message alone; only the Int constructor overwrites
     * it.
     */
    var errorCode = HttpStatus.ERROR

    /**
     * The message is derived from the code before this body runs: ApiException(1003) gets the
     * not-registered text and errorCode 1003, while codes with no branch, such as 400 or 555, get
     * the generic failure text.
     */
    constructor(resultCode: Int) : this(getApiExceptionMessage(resultCode)) {
        this.errorCode = resultCode
    }

    companion object {
        fun getApiExceptionMessage(resultCode: Int): String =
            when (resultCode) {
                HttpStatus.REPEAT_REGISTER -> "对不起，用户已注册！"
                HttpStatus.WX_EMPOWER_ERROR -> "微信授权失败..."
                HttpStatus.NO_USER_EXISTS -> "该用户不存在，请您先注册！"
                HttpStatus.PASSWORD_ERROR -> "您数入的密码错误，请重新输入！"
                HttpStatus.CODE_ERROR -> "您输入的验证码错误，请重新输入！"
                HttpStatus.TOKEN_ERROR -> "Token异常！"
                HttpStatus.NO_PERMISSION -> "您无权限访问，请登录后再试..."
                HttpStatus.REFUSAL_REQUESTS -> "服务器拒绝请求，请稍后再试..."
                HttpStatus.UNABLE_FIND_RESOURCES -> "无法找到资源..."
                HttpStatus.ERROR -> "服务器出错，请稍后再试..."
                HttpStatus.GATEWAY_TIMEOUT -> "网关超时，请稍后再试..."

                else -> "请求失败，请稍后再试..."
            }
    }
}
