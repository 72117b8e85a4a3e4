/*
 * Carries one trip stop's coordinates, place and source details and its dayindex; every property
 * has a default, so it can be built with no arguments.
 */
package com.lanvivia.travel.youyou.networke.bean

data class TripNode1Data(
    var id: String?=""
    , var lat: Double?=0.0
    , var lng: Double?=0.0
    , var title: String?=""
    , var createtime: String?=""
    , var photourl: String?=""
     , var province: String?=""
    , var nodeAddress: String?=""
     , var city: String?=""
     , var sourceid: String?=""
    , var sourcetype: String?=""
     , var suggesttime: String?=""
    , var dayindex: Int? = 0

)
