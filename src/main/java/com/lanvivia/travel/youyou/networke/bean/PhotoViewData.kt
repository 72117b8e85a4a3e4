package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 * 图片浏览list
 *
 * @property isLocal 是否是本地化
 * @property url 图片地址
 * @property deletedSign 是否可以删除
 *
 */
data class PhotoViewData(var isLocal: Boolean = false,
                         var url: String = "",
                         var deletedSign: Boolean = false)
    : Serializable
