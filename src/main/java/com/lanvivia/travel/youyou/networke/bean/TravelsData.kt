/*
 * Summarizes one travel record and implements Serializable so Java serialization can carry it;
 * only ispublic has a default (1), so callers must pass every other field.
 */
package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

data class TravelsData(
    var id: String?,
    var title: String?,
    var cover: String?,
    var content: String?,
    var city: String?,
    var authorname: String?,
    var viewCount: Int?,
    var likescount:Int?,
    var createtime: String?,
    var totalday: Int?,
    var ispublic: Int = 1,
    var referenceCount: Int?
):Serializable
