package com.lanvivia.uotrip.networke.exception

/**
 * 请求成功但返回数据(result)为空
 */
class NullDataException(detailMessage: String = "返回数据为空！") : RuntimeException(detailMessage)
