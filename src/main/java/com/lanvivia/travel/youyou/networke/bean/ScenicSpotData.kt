package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 * Description:热门景点对象
 */

data class ScenicSpotData(
        var id: String?, var name: String?,
        var lng: Double?, var lat: Double?,
        var photourl: String?, var qualitygrade: Int?,
        var opentime: String?, var address: String?, var count: Int?
) : Serializable
