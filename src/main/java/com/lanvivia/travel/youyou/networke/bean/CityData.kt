/*
 * Holds a city's name, pinyin and coordinates.
 */
package com.lanvivia.travel.youyou.networke.bean

/**
 * The coordinates are non-null and default to 0.0 when omitted.
 */
data class CityData(
        var name: String?,
        var pinyin: String?,
        var lng: Double = 0.0,
        var lat: Double = 0.0
){

}
