/*
 * Serializable record of nullable fields; only favortiestype has a default, an empty string, so
 * callers must pass every other field.
 */
package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

data class HomeServiceData(
    var id: String?,
    var name: String?,
    var title: String?,
    var photourl: String?,
    var address: String?,
    var count: Int?,
    var favortiestype: String?=""
) : Serializable
