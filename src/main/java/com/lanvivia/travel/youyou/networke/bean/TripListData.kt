/*
 * Carries one trip's details, with its days in tripDayList, which is null unless supplied.
 */
package com.lanvivia.travel.youyou.networke.bean

data class TripListData(
    var id: String?=""
    , var photourl: String?="1"

    , var title: String?
    , var tripstarttime: String?=""
    , var lable: String?
    , var memocontent: String?
    , var tripDayList: List<TripDayData>?=null

)
