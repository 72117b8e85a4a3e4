/*
 * Holds one activity record with its title, coordinates, photo, address and status, every field
 * nullable.
 */
package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

/**
 * Implements Serializable, so instances can go through Java object serialization.
 */
data class ActivityData(
        var id: String?,
        var title: String?,
        var lng: Double?,
        var lat: Double?,
        var photourl: String?,
        var creattime: String?,
        var address: String?,
        var status: String?
) : Serializable {}
