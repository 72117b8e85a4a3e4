/*
 * Mutable record for one trip node that can be written and read with standard Java object
 * serialization.
 */
package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument instance starts with type 1, linktype "-1",
 * checked false and coordinates 0.0.
 */
data class TripNodeData(
    var type: Int = 1,
    var id: String? = "",
    var name: String? = "",
    var linkphoto: String? = "",
    var province: String? = "",
    var city: String? = "",
    var lng: Double? = 0.0,
    var lat: Double? = 0.0,
    var linkadress: String? = "",
    var linktype: String? = "-1",
    var linkid: String? = "",
    var limiTime: String? = "",
    var checked: Boolean = false,
    var pinyin: String? = ""
):Serializable
