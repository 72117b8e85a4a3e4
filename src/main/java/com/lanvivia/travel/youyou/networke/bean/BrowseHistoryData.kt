/*
 * Holds one browse-history entry in which title, name and address must be non-null.
 */
package com.lanvivia.travel.youyou.networke.bean

/**
 * The id has no default, so callers must pass it; optional fields default to empty strings,
 * favortiestype to "-1", qualitygrade to 1.
 */
data class BrowseHistoryData(
        var id: String?,
        var title: String,
        var name: String,
        var address: String,
        var createtime: String? = "",
        var favortiestype:String? = "-1",
        var photourl: String? = "",
        var opentime: String? = "",
        var qualitygrade: Int? = 1
) {

}
