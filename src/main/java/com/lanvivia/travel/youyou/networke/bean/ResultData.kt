package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 * Description:接口返回类型
 */
data class ResultData<T>(var code: Int, var message: String, var result: T?)
    : Serializable
