/*
 * Groups one trip day's nodes with its city and order; every field has a default.
 */
package com.lanvivia.travel.youyou.networke.bean

data class TripDayData(
    var id: String?="",
    var city: String? = "",
    var dayorder: Int? = 0,
    var tripNodeList: MutableList<TripNode1Data>?=null
)
