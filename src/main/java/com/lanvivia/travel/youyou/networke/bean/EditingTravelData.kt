/*
 * Holds one travel entry being edited and fills its defaults when each instance is built: both
 * timestamps take the current time, and the place fields copy MapUtils.mLocation, so they stay
 * null when no location is held.
 */
package com.lanvivia.travel.youyou.networke.bean

import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.TimeUtils

/**
 * The defaults are evaluated again for each new instance, and city removes every "市", so "杭州市"
 * becomes "杭州".
 */
data class EditingTravelData(
    var ispublic: Int? = 0,
    var title: String? = "",
    var cover: FileInfo? = null,
    var createtime: Long? = TimeUtils.currentTimeMillis(),
    var updatetime: Long? = TimeUtils.currentTimeMillis(),
    var province: String? = MapUtils.mLocation?.province,
    var city: String? = MapUtils.mLocation?.city?.replace("市", ""),
    var address: String? = MapUtils.mLocation?.address,
    var lng: Double? = MapUtils.mLocation?.longitude,
    var lat: Double? = MapUtils.mLocation?.latitude,
    var content: String? = "",
    var partner: String? = "一个人",
    var cost: String? = "0",
    var lable: String? = "",
    var happyIndex: Int? = 0,
    var travelNodeList: MutableList<TravelNodeData>? = null
)
