package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 *分页实体类
 */
data class PagingData<T>(
    var total: Int,
    var records: Int,
    var page: Int,
    var size: Int,
    var list: List<T>?
) : Serializable
