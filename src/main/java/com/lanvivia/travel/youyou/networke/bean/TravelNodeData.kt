/*
 * Describes one travel node by day, text, coordinates and address parts, with optional files;
 * every field has a default, so it can be built without arguments.
 */
package com.lanvivia.travel.youyou.networke.bean

data class TravelNodeData (
    var day: Int? = 1,
    var content: String? = "",
    var lng: Double = 0.0,
    var lat: Double = 0.0,
    var province: String? = "",
    var city: String? ="",
    var district: String? ="",
    var street: String? = "",
    var address: String? = "",
    var participationTime: Long = 0,
    var fileInfoList: MutableList<FileInfo>?=null
)
