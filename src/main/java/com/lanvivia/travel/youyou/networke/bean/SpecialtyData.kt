package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 * Description:特产模型
 */

data class SpecialtyData(
        var photourl: String?, var name: String?,
        var id: String?, var price: Int?,
        var shopsite: String?, var category: String?,
        var label: String?, var probability: String?

) : Serializable
